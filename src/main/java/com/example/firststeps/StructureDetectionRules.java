/*
 * Pure static decision rules and geometry helpers for client-side structure detection. The boolean
 * predicates combine server-sync flags, visibility reports, user settings and miss counters into
 * yes/no decisions, with no state of their own. The geometry helpers pick subsets of structure
 * piece boxes, either the ones nearest to a position or a spread-out representative set. They wrap
 * the chosen boxes in a PieceBoxList whose flags record whether the set is complete, recorded or
 * exact enough for local checks. hasCompletePieceGeometry, hasRecordedPieceGeometry,
 * hasExactPieceGeometryForLocalChecks and the refine methods read those flags back to decide
 * whether cached geometry can be reused or must be reselected. The ray helpers accept a hit only
 * on a box surface close to a sample point.
 */
package com.example.firststeps;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3449;

/**
 * Only static members and a private constructor, so it is never instantiated and keeps no state
 * between calls.
 */
final class StructureDetectionRules {
    /**
     * 0.5625 is 0.75 * 0.75. A ray hit passes when the value method_1025 returns for the hit
     * location and a sample is at most this.
     */
    private static final double MAX_VISIBILITY_SAMPLE_DISTANCE_SQR = 0.5625D;

    private StructureDetectionRules() {
    }

    /**
     * A non-null, non-empty id is returned unchanged. Both null and "" resolve to null, and the
     * two clear-decisions below are derived from that null.
     */
    static String resolveServerPacketStructureId(String structureId, boolean serverReportedVisible) {
        return structureId != null && !structureId.isEmpty() ? structureId : null;
    }

    /**
     * Clears exactly when resolveServerPacketStructureId yields null, so an empty id clears the
     * same way a missing id does.
     */
    static boolean shouldClearStructureAfterServerPacket(String structureId, boolean serverReportedVisible) {
        return resolveServerPacketStructureId(structureId, serverReportedVisible) == null;
    }

    static boolean shouldClearDisplayedTitleAfterServerPacket(String structureId, boolean serverReportedVisible) {
        // visible 不参与判断：只要没有结构 ID 就应清空标题
        return shouldClearStructureAfterServerPacket(structureId, serverReportedVisible);
    }

    /**
     * Retries are blocked only while server sync is active and the server explicitly reported
     * hidden. With sync off, a hidden report never blocks.
     */
    static boolean shouldBlockServerVisibilityRetry(boolean serverSyncActive, boolean serverReportedVisible) {
        return serverSyncActive && !serverReportedVisible;
    }

    /**
     * All three conditions must hold: with sync off, no current structure, or a visible report,
     * the title is kept.
     */
    static boolean shouldClearTitleForHiddenServerPacket(
            boolean serverSyncActive,
            boolean hasCurrentStructure,
            boolean serverReportedVisible
    ) {
        return serverSyncActive && hasCurrentStructure && !serverReportedVisible;
    }

    static boolean shouldPreserveTitleShownAfterServerVisibilityHidden(
            boolean hasCurrentStructure,
            boolean titleAlreadyShown,
            boolean serverReportedVisible
    ) {
        // 服务端说隐藏但标题已展示时保留标题
        return hasCurrentStructure && titleAlreadyShown && !serverReportedVisible;
    }

    static boolean shouldTrustVisibleServerState(boolean serverModPresent, boolean serverStatePacketReceived, boolean serverReportedVisible) {
        // 只有“收到了显式可见判定包”才直接信任
        return serverModPresent && serverStatePacketReceived && serverReportedVisible;
    }

    /**
     * A user disable always skips the structure. A size-based auto-disable skips it only when no
     * personalization is enabled, so personalization overrides the size rule but not the user.
     */
    static boolean shouldSkipStructureForDetection(boolean disabledByUser, boolean hasEnabledPersonalization, boolean autoDisabledBySize) {
        return disabledByUser || (!hasEnabledPersonalization && autoDisabledBySize);
    }

    /**
     * Local detection pauses only on a remote server with the mod present, once a state packet has
     * arrived or while the initial wait still has ticks left. Example: present, remote, no packet,
     * 0 ticks left gives false, so local detection resumes.
     */
    static boolean shouldSuspendLocalDetectionForServer(boolean serverModPresent, boolean localSingleplayer, boolean serverStatePacketReceived, int initialStateWaitTicks) {
        return serverModPresent && !localSingleplayer && (serverStatePacketReceived || initialStateWaitTicks > 0);
    }

    /**
     * Clearing is needed only when detection is off and something is actually held, so repeated
     * calls while disabled and empty do nothing.
     */
    static boolean shouldClearRuntimeStateWhenDisabled(boolean enabled, boolean hasRuntimeState) {
        return !enabled && hasRuntimeState;
    }

    static boolean getActiveFastPathVisibility(boolean activeStateVisible, boolean stillInside, boolean needsRecheck) {
        // 仅在仍处于范围内且本刻无需重校验时，才沿用活动状态的可见性
        return stillInside && !needsRecheck && activeStateVisible;
    }

    static boolean shouldRetainActiveStructureAfterDetectionMiss(
            boolean hasActiveCandidate,
            boolean stillWithinRange,
            int consecutiveMisses,
            int maxConsecutiveMisses
    ) {
        // A structure survives a bounded run of misses. With maxConsecutiveMisses 3, misses 1 to 3
        // retain it and a 4th drops it. Zero misses returns false, as does a max of 0 or less.
        return hasActiveCandidate
                && stillWithinRange
                && maxConsecutiveMisses > 0
                && consecutiveMisses > 0
                && consecutiveMisses <= maxConsecutiveMisses;
    }

    static boolean shouldUseAuthoritativeStructureSnapshot(boolean hasAuthoritativeSnapshot, boolean highSpeed) {
        // The snapshot is skipped only when there is no authoritative snapshot and the player is
        // moving at high speed. Any other combination uses it.
        return hasAuthoritativeSnapshot || !highSpeed;
    }

    static boolean isPieceSelectionTruncated(int validPieceCount, int limit) {
        // A limit of 0 or less means no cap, so nothing is ever reported as truncated. Example: 12
        // valid pieces with limit 8 is truncated, 8 with limit 8 is not.
        return limit > 0 && validPieceCount > limit;
    }

    /**
     * All three flags are false, so a fallback list counts as neither complete, recorded nor
     * exact. The refine methods therefore always try to replace it.
     */
    static List<class_3341> createFallbackPieceBoxes(class_3341 fallbackBox) {
        return fallbackBox == null
                ? new PieceBoxList(List.of(), false, false, false)
                : new PieceBoxList(List.of(fallbackBox), false, false, false);
    }

    /**
     * Null or empty is never complete.
     */
    static boolean hasCompletePieceGeometry(List<class_3341> pieceBoxes) {
        if (pieceBoxes == null || pieceBoxes.isEmpty()) {
            return false;
        }
        // Plain lists count as complete. A PieceBoxList counts only if built with complete set, as
        // the representative selectors do when every piece fitted under the limit.
        return !(pieceBoxes instanceof PieceBoxList selection) || selection.complete;
    }

    /**
     * For a PieceBoxList the flag decides even when the list is non-empty, so a fallback list
     * holding one box still reports false. Other lists count when they are non-empty.
     */
    static boolean hasRecordedPieceGeometry(List<class_3341> pieceBoxes) {
        if (pieceBoxes instanceof PieceBoxList selection) {
            return selection.hasRecordedPieces;
        }
        return pieceBoxes != null && !pieceBoxes.isEmpty();
    }

    static boolean hasExactPieceGeometryForLocalChecks(List<class_3341> pieceBoxes) {
        if (pieceBoxes == null || pieceBoxes.isEmpty()) {
            return false;
        }
        // 非 PieceBoxList 的列表视为精确几何。
        if (!(pieceBoxes instanceof PieceBoxList selection)) {
            return true;
        }
        // PieceBoxList：完整快照天然精确；子集默认非精确，除非显式标记 exactForLocalChecks。
        return selection.complete || selection.exactForLocalChecks;
    }

    static int getMovementAdjustedCheckInterval(int configuredInterval, double horizontalSpeedSqr) {
        // 速度不参与计算，只保证间隔至少为 1。
        return Math.max(1, configuredInterval);
    }

    static boolean shouldKeepPreviousDetectionStateWhileChunkStabilizing(boolean sameChunkSection, boolean chunkStable) {
        return !sameChunkSection && !chunkStable;
    }

    static boolean shouldReuseCachedStructureDuringDeferredDetection(boolean hasCachedState, boolean sameDimension) {
        // 只在已有缓存**且**仍处于同一维度时复用旧结果。
        return hasCachedState && sameDimension;
    }

    /**
     * 射线命中点位于结构包围盒表面，且命中位置离采样点足够近时，视为可见。
     */
    static boolean isVisibilityRayHitVisible(
            class_2338 hitPos,
            class_243 hitLocation,
            class_243 sample,
            class_3341 boundingBox
    ) {
        if (hitPos == null || hitLocation == null || sample == null || boundingBox == null) {
            return false;
        }
        // The hit block must lie inside the box and on one of its faces. A hit deeper inside the
        // box is rejected before any sample is checked.
        if (!isOnBoundingBoxSurface(hitPos, boundingBox)) {
            return false;
        }
        return hitLocation.method_1025(sample) <= MAX_VISIBILITY_SAMPLE_DISTANCE_SQR;
    }

    /**
     * Same test as isVisibilityRayHitVisible, but against several boxes and samples. Null entries
     * among the samples are skipped, while the box list must not contain nulls because
     * isOnBoundingBoxSurface reads every box.
     */
    static boolean isDirectVisibilityRayHitVisible(
            class_2338 hitPos,
            class_243 hitLocation,
            List<class_243> samples,
            List<class_3341> boundingBoxes
    ) {
        if (hitPos == null || hitLocation == null || samples == null || samples.isEmpty()
                || boundingBoxes == null || boundingBoxes.isEmpty()) {
            return false;
        }
        // The sample test does not depend on the box. The result is true exactly when some box has
        // hitPos on its surface and some non-null sample is within the threshold.
        for (class_3341 boundingBox : boundingBoxes) {
            if (!isOnBoundingBoxSurface(hitPos, boundingBox)) {
                continue;
            }
            for (class_243 sample : samples) {
                if (sample != null && hitLocation.method_1025(sample) <= MAX_VISIBILITY_SAMPLE_DISTANCE_SQR) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 结果与全量稳定排序后截断到 limit 相同。
     * 需要裁剪时，这里只维护“当前最优 N 个”，不对整个候选列表排序。
     */
    static <T> List<T> sortAndLimitCandidates(List<T> candidates, int limit, Comparator<? super T> comparator) {
        if (candidates == null || candidates.isEmpty()) {
            return List.of();
        }
        // A limit of 0 or less, or a list that already fits, takes the plain path: a full stable
        // sort and an immutable copy.
        if (limit <= 0 || candidates.size() <= limit) {
            ArrayList<T> sorted = new ArrayList<>(candidates);
            sorted.sort(comparator);
            return List.copyOf(sorted);
        }

        // Holds at most limit candidates, kept sorted. Each insertion costs a binary search plus a
        // shift, instead of sorting every candidate.
        ArrayList<T> selected = new ArrayList<>(limit);
        for (T candidate : candidates) {
            // When the buffer is full, a candidate that is not strictly better than the current
            // last one can never enter. A tie is also skipped, because in a stable sort the
            // earlier element stays ahead.
            if (selected.size() == limit && comparator.compare(candidate, selected.get(limit - 1)) >= 0) {
                continue;
            }
            // Inserting after all equal elements keeps input order among ties. Dropping the
            // element at index limit trims the buffer back to limit entries.
            int insertAt = findStableInsertionIndex(selected, candidate, comparator);
            selected.add(insertAt, candidate);
            if (selected.size() > limit) {
                selected.remove(limit);
            }
        }
        return List.copyOf(selected);
    }

    /**
     * Upper-bound binary search: it returns the first index whose element compares strictly
     * greater than the candidate. Example: sorted [1,2,2,3] with candidate 2 gives 3.
     */
    private static <T> int findStableInsertionIndex(List<T> sorted, T candidate, Comparator<? super T> comparator) {
        int low = 0;
        int high = sorted.size();
        while (low < high) {
            int middle = (low + high) >>> 1;
            // Only a strictly smaller result moves high down. Equal elements push low past
            // themselves, which places the candidate after its ties.
            if (comparator.compare(candidate, sorted.get(middle)) < 0) {
                high = middle;
            } else {
                low = middle + 1;
            }
        }
        return low;
    }

    /**
     * Keeps the limit boxes nearest to pos by squared distance, ties in input order. No box or a
     * non-positive limit gives an empty list.
     */
    static List<class_3341> selectLocalPieceBoxes(List<class_3341> boxes, class_2338 pos, int limit) {
        if (boxes == null || boxes.isEmpty() || pos == null || limit <= 0) {
            return List.of();
        }
        ArrayList<class_3341> selected = new ArrayList<>(limit);
        for (class_3341 box : boxes) {
            addLocalPieceBox(selected, box, pos, limit);
        }
        return createLocalPieceBoxList(selected);
    }

    /**
     * Same selection, taking each non-null piece's box from method_14963 of start.
     */
    static List<class_3341> selectLocalPieceBoxes(class_3449 start, class_2338 pos, int limit) {
        if (start == null || pos == null || limit <= 0) {
            return List.of();
        }
        ArrayList<class_3341> selected = new ArrayList<>(limit);
        // A piece is skipped if it is null. A null box returned by method_14935 is dropped inside
        // addLocalPieceBox.
        for (class_3443 piece : start.method_14963()) {
            if (piece == null) {
                continue;
            }
            addLocalPieceBox(selected, piece.method_14935(), pos, limit);
        }
        return createLocalPieceBoxList(selected);
    }

    static List<class_3341> refinePieceGeometryForLocalChecks(
            List<class_3341> cachedBoxes,
            List<class_3341> allBoxes,
            class_2338 pos,
            int limit
    ) {
        // Exact geometry is returned as is. This includes any non-empty plain list and complete or
        // nearest-subset PieceBoxLists.
        if (hasExactPieceGeometryForLocalChecks(cachedBoxes)) {
            return cachedBoxes;
        }
        // 缓存几何不精确时，从给定的完整列表中筛出离观察点最近的部件。
        List<class_3341> localBoxes = selectLocalPieceBoxes(allBoxes, pos, limit);
        // When nothing can be selected, the inexact cached boxes are kept rather than returning an
        // empty list.
        return localBoxes.isEmpty() ? cachedBoxes : localBoxes;
    }

    static List<class_3341> refinePieceGeometryForLocalChecks(
            List<class_3341> cachedBoxes,
            class_3449 start,
            class_2338 pos,
            int limit
    ) {
        if (hasExactPieceGeometryForLocalChecks(cachedBoxes)) {
            return cachedBoxes;
        }
        // Same rule as the list overload, but the candidate boxes come from the pieces of start.
        List<class_3341> localBoxes = selectLocalPieceBoxes(start, pos, limit);
        return localBoxes.isEmpty() ? cachedBoxes : localBoxes;
    }

    /**
     * Insertion step of a bounded, distance-sorted list. It walks backward past strictly farther
     * boxes, so a box at the same distance lands after existing ones.
     */
    private static void addLocalPieceBox(ArrayList<class_3341> selected, class_3341 box, class_2338 pos, int limit) {
        if (box == null) {
            return;
        }
        double distance = distanceToBoundingBoxSqr(pos, box);
        int insertAt = selected.size();
        // Distances of the already-selected boxes are recomputed on each comparison rather than
        // cached. The cost stays bounded by limit per box.
        while (insertAt > 0 && distance < distanceToBoundingBoxSqr(pos, selected.get(insertAt - 1))) {
            insertAt--;
        }
        // An insertion point at limit or beyond means the box is no farther than all kept boxes
        // while the list is full, so it is dropped. Otherwise the box at index limit is trimmed
        // off.
        if (insertAt < limit) {
            selected.add(insertAt, box);
            if (selected.size() > limit) {
                selected.remove(limit);
            }
        }
    }

    private static List<class_3341> createLocalPieceBoxList(List<class_3341> boxes) {
        // 最近部件子集不完整，但标记为可用于局部检查。
        return boxes.isEmpty()
                ? List.of()
                : new PieceBoxList(boxes, false, true, true);
    }

    /**
     * Squared distance from a block position to the nearest point of the box, using inclusive
     * integer bounds per axis. Example: pos x=10 with box x 2..6 gives dx=4. A pos inside the box
     * gives 0.
     */
    private static double distanceToBoundingBoxSqr(class_2338 pos, class_3341 box) {
        int dx = distanceToRange(pos.method_10263(), box.method_35415(), box.method_35418());
        int dy = distanceToRange(pos.method_10264(), box.method_35416(), box.method_35419());
        int dz = distanceToRange(pos.method_10260(), box.method_35417(), box.method_35420());
        // Each axis is widened to double before squaring, so large coordinate gaps do not overflow
        // int.
        return (double) dx * dx + (double) dy * dy + (double) dz * dz;
    }

    /**
     * Gap from value to the inclusive range [min, max]: 0 inside it, otherwise the distance to the
     * nearer end.
     */
    private static int distanceToRange(int value, int min, int max) {
        if (value < min) {
            return min - value;
        }
        return value > max ? value - max : 0;
    }

    /**
     * 部件数超出 limit 时，为每个轴向保留最远/最近的极值部件，再按固定间隔抽样补足内部。
     */
    static List<class_3341> selectRepresentativePieceBoxes(List<class_3341> boxes, int limit) {
        if (boxes == null || boxes.isEmpty() || limit <= 0) {
            return List.of();
        }
        // Null boxes are counted out first, so the limit compares against real boxes only.
        int validCount = 0;
        for (class_3341 box : boxes) {
            if (box != null) {
                validCount++;
            }
        }
        if (validCount == 0) {
            return List.of();
        }
        // Everything fits: every non-null box is kept in input order and marked complete and
        // recorded. Duplicates are not removed on this path.
        if (validCount <= limit) {
            ArrayList<class_3341> complete = new ArrayList<>(validCount);
            for (class_3341 box : boxes) {
                if (box != null) {
                    complete.add(box);
                }
            }
            // Marked inexact for local checks even though complete.
            // hasExactPieceGeometryForLocalChecks still accepts it because complete is true.
            return new PieceBoxList(complete, true, true, false);
        }
        // Keyed by bounds, so different box objects with identical coordinates take one slot.
        // Insertion order fixes the output order: extremes first, then samples.
        LinkedHashMap<BoundingBoxKey, class_3341> selected = new LinkedHashMap<>();
        class_3341 minX = null;
        class_3341 maxX = null;
        class_3341 minY = null;
        class_3341 maxY = null;
        class_3341 minZ = null;
        class_3341 maxZ = null;
        // One pass finds the box reaching furthest on each of the six sides. On ties the first box
        // seen wins, because the comparisons are strict.
        for (class_3341 box : boxes) {
            if (box == null) {
                continue;
            }
            if (minX == null || box.method_35415() < minX.method_35415()) {
                minX = box;
            }
            if (maxX == null || box.method_35418() > maxX.method_35418()) {
                maxX = box;
            }
            if (minY == null || box.method_35416() < minY.method_35416()) {
                minY = box;
            }
            if (maxY == null || box.method_35419() > maxY.method_35419()) {
                maxY = box;
            }
            if (minZ == null || box.method_35417() < minZ.method_35417()) {
                minZ = box;
            }
            if (maxZ == null || box.method_35420() > maxZ.method_35420()) {
                maxZ = box;
            }
        }
        // At most six slots go to the extremes, fewer when one box is extreme on several sides,
        // since the key deduplicates it. The rest of the limit is left for sampling.
        addRepresentativeBox(selected, minX, limit);
        addRepresentativeBox(selected, maxX, limit);
        addRepresentativeBox(selected, minY, limit);
        addRepresentativeBox(selected, maxY, limit);
        addRepresentativeBox(selected, minZ, limit);
        addRepresentativeBox(selected, maxZ, limit);
        // slot counts samples taken and ordinal indexes non-null boxes only. The target starts at
        // the middle of the first of limit equal-sized buckets.
        int slot = 0;
        int ordinal = 0;
        int targetOrdinal = representativeTargetOrdinal(slot, validCount, limit);
        // 单次顺序遍历补齐中间覆盖层；target 只前进，不为每个部件重建/扫描目标集合。
        for (class_3341 box : boxes) {
            if (box == null) {
                continue;
            }
            // addRepresentativeBox stops once the map holds limit entries. Samples from later
            // buckets are then ignored, so the earliest buckets fill whatever the extremes left.
            while (slot < limit && ordinal == targetOrdinal) {
                addRepresentativeBox(selected, box, limit);
                targetOrdinal = ++slot < limit
                        ? representativeTargetOrdinal(slot, validCount, limit)
                        : Integer.MAX_VALUE;
            }
            ordinal++;
        }
        // Deduplication between the extremes and the samples can leave the map short. Walking the
        // boxes in order tops it up to exactly limit, because validCount exceeds limit here.
        if (selected.size() < limit) {
            for (class_3341 box : boxes) {
                addRepresentativeBox(selected, box, limit);
                if (selected.size() >= limit) {
                    break;
                }
            }
        }
        // Never complete here, since some valid boxes were left out, but flagged as recorded.
        return new PieceBoxList(List.copyOf(selected.values()), false, true, false);
    }

    /**
     * Same selection as the list overload, computed from the pieces of start without copying their
     * boxes first. When every box fits, they are collected in the second loop.
     */
    static List<class_3341> selectRepresentativePieceBoxes(class_3449 start, int limit) {
        if (start == null || limit <= 0) {
            return List.of();
        }
        List<class_3443> pieces = start.method_14963();
        int validCount = 0;
        class_3341 minX = null;
        class_3341 maxX = null;
        class_3341 minY = null;
        class_3341 maxY = null;
        class_3341 minZ = null;
        class_3341 maxZ = null;
        for (class_3443 piece : pieces) {
            // method_14935 is called again below. A piece whose box is null is skipped in both
            // loops, so validCount and ordinal index the same pieces.
            if (piece == null || piece.method_14935() == null) {
                continue;
            }
            class_3341 box = piece.method_14935();
            validCount++;
            if (minX == null || box.method_35415() < minX.method_35415()) {
                minX = box;
            }
            if (maxX == null || box.method_35418() > maxX.method_35418()) {
                maxX = box;
            }
            if (minY == null || box.method_35416() < minY.method_35416()) {
                minY = box;
            }
            if (maxY == null || box.method_35419() > maxY.method_35419()) {
                maxY = box;
            }
            if (minZ == null || box.method_35417() < minZ.method_35417()) {
                minZ = box;
            }
            if (maxZ == null || box.method_35420() > maxZ.method_35420()) {
                maxZ = box;
            }
        }
        if (validCount == 0) {
            return List.of();
        }
        LinkedHashMap<BoundingBoxKey, class_3341> selected = new LinkedHashMap<>();
        // The extremes are only needed when boxes must be dropped. When everything fits, the later
        // loop adds all of them.
        if (validCount > limit) {
            addRepresentativeBox(selected, minX, limit);
            addRepresentativeBox(selected, maxX, limit);
            addRepresentativeBox(selected, minY, limit);
            addRepresentativeBox(selected, maxY, limit);
            addRepresentativeBox(selected, minZ, limit);
            addRepresentativeBox(selected, maxZ, limit);
        }
        int slot = 0;
        int ordinal = 0;
        // Integer.MAX_VALUE means no sampling target, which matches the take-everything path.
        int targetOrdinal = validCount > limit
                ? representativeTargetOrdinal(slot, validCount, limit)
                : Integer.MAX_VALUE;
        for (class_3443 piece : pieces) {
            if (piece == null || piece.method_14935() == null) {
                continue;
            }
            class_3341 box = piece.method_14935();
            // Even on the take-everything path, boxes with equal bounds collapse to one entry
            // through the key. The result can then be smaller than validCount.
            if (validCount <= limit) {
                addRepresentativeBox(selected, box, limit);
                continue;
            }
            while (slot < limit && ordinal == targetOrdinal) {
                addRepresentativeBox(selected, box, limit);
                targetOrdinal = ++slot < limit
                        ? representativeTargetOrdinal(slot, validCount, limit)
                        : Integer.MAX_VALUE;
            }
            ordinal++;
        }
        // Complete only when no box was dropped for the limit. Unlike the list overload, this one
        // has no top-up pass after deduplication.
        return new PieceBoxList(List.copyOf(selected.values()), validCount <= limit, true, false);
    }

    /**
     * Middle ordinal of the slot-th of limit equal buckets, (2*slot+1)*validCount/(2*limit), with
     * long math for the product. Example: validCount 10 and limit 4 give targets 1, 3, 6 and 8.
     */
    private static int representativeTargetOrdinal(int slot, int validCount, int limit) {
        return (int) ((long) (slot * 2 + 1) * validCount / (limit * 2L));
    }

    private static void addRepresentativeBox(Map<BoundingBoxKey, class_3341> selected, class_3341 box, int limit) {
        // The size check makes the limit a hard cap for every caller. Nulls are ignored, so the
        // top-up loop can pass raw list entries.
        if (box == null || selected.size() >= limit) {
            return;
        }
        // putIfAbsent keeps the first box seen for a given set of bounds, along with its original
        // insertion position.
        selected.putIfAbsent(
                new BoundingBoxKey(
                        box.method_35415(),
                        box.method_35416(),
                        box.method_35417(),
                        box.method_35418(),
                        box.method_35419(),
                        box.method_35420()
                ),
                box
        );
    }

    /**
     * The first test requires pos to lie inside the box, inclusive on all three axes.
     */
    private static boolean isOnBoundingBoxSurface(class_2338 pos, class_3341 boundingBox) {
        if (pos.method_10263() < boundingBox.method_35415() || pos.method_10263() > boundingBox.method_35418()
                || pos.method_10264() < boundingBox.method_35416() || pos.method_10264() > boundingBox.method_35419()
                || pos.method_10260() < boundingBox.method_35417() || pos.method_10260() > boundingBox.method_35420()) {
            return false;
        }
        // Inside the box, pos is on the surface when any coordinate equals a face. Example: box
        // 0..4 on each axis accepts (0,2,2) but rejects (2,2,2).
        return pos.method_10263() == boundingBox.method_35415() || pos.method_10263() == boundingBox.method_35418()
                || pos.method_10264() == boundingBox.method_35416() || pos.method_10264() == boundingBox.method_35419()
                || pos.method_10260() == boundingBox.method_35417() || pos.method_10260() == boundingBox.method_35420();
    }

    /**
     * Value key for deduplication. Record equality compares all six bounds, so equal coordinates
     * mean the same key.
     */
    private record BoundingBoxKey(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    }

    /**
     * Read-only list view that also carries three provenance flags. The static has* helpers check
     * for it with instanceof, so any other List gets their plain-list answers instead.
     */
    private static final class PieceBoxList extends AbstractList<class_3341> implements RandomAccess {
        private final List<class_3341> boxes;
        private final boolean complete;
        private final boolean hasRecordedPieces;
        private final boolean exactForLocalChecks;

        private PieceBoxList(List<class_3341> boxes, boolean complete, boolean hasRecordedPieces,
                             boolean exactForLocalChecks) {
            // List.copyOf rejects null elements, so every caller filters nulls before building
            // one. The copy also keeps later changes to the source list out of this view.
            this.boxes = List.copyOf(boxes);
            this.complete = complete;
            this.hasRecordedPieces = hasRecordedPieces;
            this.exactForLocalChecks = exactForLocalChecks;
        }

        /**
         * AbstractList plus RandomAccess: indexed reads go straight to the copied list, and
         * inherited mutators throw UnsupportedOperationException.
         */
        @Override
        public class_3341 get(int index) {
            return boxes.get(index);
        }

        @Override
        public int size() {
            return boxes.size();
        }
    }
}
