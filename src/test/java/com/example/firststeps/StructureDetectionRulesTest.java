/*
 * The tests fix the expected results of StructureDetectionRules, feeding it boxes, positions and
 * starts built from the plain net.minecraft classes. The first group covers the small boolean and
 * integer rules: how a server packet's structure id is read, when server visibility state counts,
 * when local detection is skipped or suspended, and how many detection misses a structure
 * survives. The second group covers geometry. It checks whether a ray hit counts as visible, and
 * how nearest or representative piece boxes are picked from a list or a structure start. It also
 * checks the three flags that each selected box list reports about itself.
 */
package com.example.firststeps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3449;
import org.junit.jupiter.api.Test;

class StructureDetectionRulesTest {
    // Three boxes along x: 0..4, 10..14, 20..24, all 0..4 on y and z.
    private static final class_3341 WEST = box(0, 0, 0, 4, 4, 4);
    private static final class_3341 MIDDLE = box(10, 0, 0, 14, 4, 4);
    private static final class_3341 EAST = box(20, 0, 0, 24, 4, 4);
    // x=12 is inside MIDDLE; WEST and EAST are both 8 away on x, so 64 squared.
    private static final class_2338 IN_MIDDLE = new class_2338(12, 2, 2);

    private static class_3341 box(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        return new class_3341(minX, minY, minZ, maxX, maxY, maxZ);
    }

    // A null box becomes a piece without a box.
    private static class_3449 start(class_3341... boxes) {
        // An ArrayList is used rather than List.of so that a test can later insert a null piece
        // straight into the start's own list, as the nearest-piece test does.
        List<class_3443> pieces = new ArrayList<>();
        for (class_3341 box : boxes) {
            pieces.add(new class_3443(box));
        }
        return new class_3449(pieces);
    }

    /**
     * The flags belong to the list that was handed back, not to the boxes it holds. For example,
     * createFallbackPieceBoxes(WEST) and List.of(WEST) hold the same box, yet the test expects
     * false,false,false for the first and true,true,true for the second.
     */
    private static void assertFlags(List<class_3341> boxes, boolean complete, boolean recorded, boolean exact) {
        assertEquals(complete, StructureDetectionRules.hasCompletePieceGeometry(boxes), "complete");
        assertEquals(recorded, StructureDetectionRules.hasRecordedPieceGeometry(boxes), "recorded");
        assertEquals(exact, StructureDetectionRules.hasExactPieceGeometryForLocalChecks(boxes), "exact");
    }

    @Test
    void serverPacketKeepsOnlyANonEmptyStructureId() {
        assertEquals("village", StructureDetectionRules.resolveServerPacketStructureId("village", false));
        // An empty id resolves to null even when the second argument is true, so an empty id is
        // never passed on.
        assertNull(StructureDetectionRules.resolveServerPacketStructureId("", true));
        assertTrue(StructureDetectionRules.shouldClearStructureAfterServerPacket(null, true));
        assertFalse(StructureDetectionRules.shouldClearStructureAfterServerPacket("village", false));
        assertTrue(StructureDetectionRules.shouldClearDisplayedTitleAfterServerPacket("", true));
        assertFalse(StructureDetectionRules.shouldClearDisplayedTitleAfterServerPacket("village", false));
    }

    @Test
    void serverVisibilityStateIsTrustedOnlyAfterAnExplicitPacket() {
        // Only the middle argument differs between these two cases, and it alone turns the result
        // from true to false.
        assertTrue(StructureDetectionRules.shouldTrustVisibleServerState(true, true, true));
        assertFalse(StructureDetectionRules.shouldTrustVisibleServerState(true, false, true));
        assertTrue(StructureDetectionRules.shouldBlockServerVisibilityRetry(true, false));
        assertFalse(StructureDetectionRules.shouldBlockServerVisibilityRetry(false, false));
        assertTrue(StructureDetectionRules.shouldClearTitleForHiddenServerPacket(true, true, false));
        assertFalse(StructureDetectionRules.shouldClearTitleForHiddenServerPacket(true, false, false));
        assertTrue(StructureDetectionRules.shouldPreserveTitleShownAfterServerVisibilityHidden(true, true, false));
        assertFalse(StructureDetectionRules.shouldPreserveTitleShownAfterServerVisibilityHidden(true, false, false));
    }

    @Test
    void localDetectionRunsUnlessSkippedOrSuspended() {
        // No single argument decides the result here: true,true,false and false,false,true both
        // skip, while false,true,true does not.
        assertTrue(StructureDetectionRules.shouldSkipStructureForDetection(true, true, false));
        assertTrue(StructureDetectionRules.shouldSkipStructureForDetection(false, false, true));
        assertFalse(StructureDetectionRules.shouldSkipStructureForDetection(false, true, true));
        // The count in the last argument matters: 5 suspends and 0 does not, unless the third flag
        // is true. A true second flag stops suspension even with the third flag true and a count
        // of 5.
        assertTrue(StructureDetectionRules.shouldSuspendLocalDetectionForServer(true, false, false, 5));
        assertFalse(StructureDetectionRules.shouldSuspendLocalDetectionForServer(true, false, false, 0));
        assertTrue(StructureDetectionRules.shouldSuspendLocalDetectionForServer(true, false, true, 0));
        assertFalse(StructureDetectionRules.shouldSuspendLocalDetectionForServer(true, true, true, 5));
        assertTrue(StructureDetectionRules.shouldClearRuntimeStateWhenDisabled(false, true));
        assertFalse(StructureDetectionRules.shouldClearRuntimeStateWhenDisabled(true, true));
        // A positive interval stays as given at a movement value of 400.0, while an interval of 0
        // is raised to 1, so the result is at least one check step here.
        assertEquals(5, StructureDetectionRules.getMovementAdjustedCheckInterval(5, 400.0D));
        assertEquals(1, StructureDetectionRules.getMovementAdjustedCheckInterval(0, 0.0D));
    }

    @Test
    void previousResultIsKeptOnlyWhenItStillHolds() {
        // Visibility holds only while the first two flags are true and the third is false; setting
        // either of the last two the other way drops it to false.
        assertTrue(StructureDetectionRules.getActiveFastPathVisibility(true, true, false));
        assertFalse(StructureDetectionRules.getActiveFastPathVisibility(true, true, true));
        assertFalse(StructureDetectionRules.getActiveFastPathVisibility(true, false, false));
        assertTrue(StructureDetectionRules.shouldUseAuthoritativeStructureSnapshot(false, false));
        assertFalse(StructureDetectionRules.shouldUseAuthoritativeStructureSnapshot(false, true));
        assertTrue(StructureDetectionRules.shouldKeepPreviousDetectionStateWhileChunkStabilizing(false, false));
        assertFalse(StructureDetectionRules.shouldKeepPreviousDetectionStateWhileChunkStabilizing(true, false));
        assertTrue(StructureDetectionRules.shouldReuseCachedStructureDuringDeferredDetection(true, true));
        assertFalse(StructureDetectionRules.shouldReuseCachedStructureDuringDeferredDetection(true, false));
    }

    @Test
    void missGraceWindowCoversMissesOneToMax() {
        // A miss count of 0 is outside the window, as is 4 against a maximum of 3. The counts 1
        // through 3 are inside, so the window is inclusive at both ends. A maximum of 0 leaves no
        // window, and both leading flags must be true.
        assertFalse(StructureDetectionRules.shouldRetainActiveStructureAfterDetectionMiss(true, true, 0, 3));
        assertTrue(StructureDetectionRules.shouldRetainActiveStructureAfterDetectionMiss(true, true, 1, 3));
        assertTrue(StructureDetectionRules.shouldRetainActiveStructureAfterDetectionMiss(true, true, 3, 3));
        assertFalse(StructureDetectionRules.shouldRetainActiveStructureAfterDetectionMiss(true, true, 4, 3));
        assertFalse(StructureDetectionRules.shouldRetainActiveStructureAfterDetectionMiss(true, true, 1, 0));
        assertFalse(StructureDetectionRules.shouldRetainActiveStructureAfterDetectionMiss(false, true, 1, 3));
        assertFalse(StructureDetectionRules.shouldRetainActiveStructureAfterDetectionMiss(true, false, 1, 3));
    }

    @Test
    void pieceBoxListsReportWhatTheyHold() {
        // A fallback list wraps the single box but claims none of the three flags, so later code
        // can tell it apart from real piece geometry.
        List<class_3341> fallback = StructureDetectionRules.createFallbackPieceBoxes(WEST);
        assertEquals(List.of(WEST), fallback);
        assertFlags(fallback, false, false, false);
        assertTrue(StructureDetectionRules.createFallbackPieceBoxes(null).isEmpty());
        // A plain list is taken as complete, recorded and exact; an empty or null one as none.
        assertFlags(List.of(WEST), true, true, true);
        assertFlags(List.of(), false, false, false);
        assertFlags(null, false, false, false);
        // Selection counts as truncated only when the first count exceeds the second and the
        // second is positive; a limit of 0 never counts as truncated.
        assertTrue(StructureDetectionRules.isPieceSelectionTruncated(5, 4));
        assertFalse(StructureDetectionRules.isPieceSelectionTruncated(4, 4));
        assertFalse(StructureDetectionRules.isPieceSelectionTruncated(5, 0));
    }

    @Test
    void rayHitOnTheSurfaceCountsWithinThreeQuartersOfABlock() {
        class_2338 onWestFace = new class_2338(0, 2, 2);
        class_243 hit = new class_243(0.0D, 2.5D, 2.5D);
        // 0.75 apart is exactly the limit; 0.8 apart is past it.
        class_243 atLimit = new class_243(0.0D, 2.5D, 3.25D);
        class_243 tooFar = new class_243(0.0D, 2.5D, 3.3D);
        assertTrue(StructureDetectionRules.isVisibilityRayHitVisible(onWestFace, hit, atLimit, WEST));
        assertFalse(StructureDetectionRules.isVisibilityRayHitVisible(onWestFace, hit, tooFar, WEST));
        // A null sample point gives false rather than failing.
        assertFalse(StructureDetectionRules.isVisibilityRayHitVisible(onWestFace, hit, null, WEST));
        // The hit is on WEST's surface, not MIDDLE's; one near sample among null and far ones is enough.
        assertTrue(StructureDetectionRules.isDirectVisibilityRayHitVisible(onWestFace, hit,
                Arrays.asList(null, tooFar, atLimit), List.of(MIDDLE, WEST)));
        // The sample is close enough, but the hit cell lies on WEST and not on MIDDLE, the only
        // box given, so the hit is rejected.
        assertFalse(StructureDetectionRules.isDirectVisibilityRayHitVisible(onWestFace, hit,
                List.of(atLimit), List.of(MIDDLE)));
        // The right box is given, but the one sample is 0.8 from the hit, past the 0.75 limit.
        assertFalse(StructureDetectionRules.isDirectVisibilityRayHitVisible(onWestFace, hit,
                List.of(tooFar), List.of(WEST)));
    }

    @Test
    void hitCellStrictlyInsideABoxIsRejectedHoweverClose() {
        class_2338 inside = new class_2338(2, 2, 2);
        class_243 hit = new class_243(2.5D, 2.5D, 2.5D);
        // The cell (2,2,2) is strictly inside WEST's 0..4 on every axis. The sample equals the
        // hit, so the distance is 0, and the hit is still rejected.
        assertFalse(StructureDetectionRules.isVisibilityRayHitVisible(inside, hit, hit, WEST));
        assertFalse(StructureDetectionRules.isDirectVisibilityRayHitVisible(inside, hit, List.of(hit), List.of(WEST)));
        // In a box one cell thick every cell is on the surface.
        assertTrue(StructureDetectionRules.isVisibilityRayHitVisible(inside, hit, hit, box(0, 2, 0, 4, 2, 4)));
    }

    @Test
    void candidatesAreSortedAndLimitedWithTiesInInputOrder() {
        Comparator<String> byLength = Comparator.comparingInt(String::length);
        List<String> candidates = List.of("bb", "a", "cc", "d", "ee");
        // With lengths 2,1,2,1,2, the sort keeps "a" before "d" and "bb" before "cc", so the sort
        // is stable. It is then cut to three items.
        assertEquals(List.of("a", "d", "bb"), StructureDetectionRules.sortAndLimitCandidates(candidates, 3, byLength));
        // limit <= 0 sorts everything.
        assertEquals(List.of("a", "d", "bb", "cc", "ee"),
                StructureDetectionRules.sortAndLimitCandidates(candidates, 0, byLength));
        // A null candidate list gives an empty list, not an exception.
        assertEquals(List.of(), StructureDetectionRules.sortAndLimitCandidates(null, 3, byLength));
    }

    @Test
    void nearestPiecesComeFirstWithTiesInInputOrder() {
        // WEST and EAST tie at 64; WEST comes first in the input, so it is kept.
        List<class_3341> fromList = StructureDetectionRules.selectLocalPieceBoxes(List.of(WEST, MIDDLE, EAST), IN_MIDDLE, 2);
        assertEquals(List.of(MIDDLE, WEST), fromList);
        // The result is recorded and exact but not complete, because EAST was left out by the
        // limit of 2.
        assertFlags(fromList, false, true, true);
        // One gap each on z (9), x (16) and y (25); the box holding the player comes first.
        class_3341 offOnZ = box(10, 0, 3, 10, 0, 3);
        class_3341 offOnX = box(14, 0, 0, 14, 0, 0);
        class_3341 offOnY = box(10, 5, 0, 10, 5, 0);
        class_3341 around = box(9, 0, 0, 11, 0, 0);
        // From (10,0,0), offOnZ is 3 away on z (9), offOnX 4 away on x (16), offOnY 5 away on y
        // (25), and around contains x=10 (0). Ordering by squared distance gives around, offOnZ,
        // offOnX, offOnY.
        assertEquals(List.of(around, offOnZ, offOnX, offOnY), StructureDetectionRules.selectLocalPieceBoxes(
                List.of(offOnZ, offOnX, offOnY, around), new class_2338(10, 0, 0), 4));
        // Null pieces and pieces without a box are skipped.
        class_3449 start = start(WEST, null, MIDDLE, EAST);
        // The start now holds WEST, a null piece, a piece with a null box, MIDDLE and EAST.
        start.method_14963().add(1, null);
        List<class_3341> fromStart = StructureDetectionRules.selectLocalPieceBoxes(start, IN_MIDDLE, 2);
        assertEquals(List.of(MIDDLE, WEST), fromStart);
        assertFlags(fromStart, false, true, true);

        // An inexact cached list is refined; an exact one is kept; with nothing found the cache stays.
        List<class_3341> inexact = StructureDetectionRules.createFallbackPieceBoxes(EAST);
        // The fallback list is inexact, so it is replaced with the nearest box for the player,
        // MIDDLE. This happens whether the source is a box list or a start.
        assertEquals(List.of(MIDDLE), StructureDetectionRules.refinePieceGeometryForLocalChecks(
                inexact, List.of(WEST, MIDDLE, EAST), IN_MIDDLE, 1));
        assertEquals(List.of(MIDDLE), StructureDetectionRules.refinePieceGeometryForLocalChecks(inexact, start, IN_MIDDLE, 1));
        // fromList is already exact, so the very same instance comes back, not a copy.
        assertSame(fromList, StructureDetectionRules.refinePieceGeometryForLocalChecks(fromList, start, IN_MIDDLE, 1));
        // A limit of 0 selects nothing, so the inexact cache is returned unchanged rather than
        // emptied.
        assertSame(inexact, StructureDetectionRules.refinePieceGeometryForLocalChecks(
                inexact, List.of(WEST, MIDDLE, EAST), IN_MIDDLE, 0));
    }

    @Test
    void emptyInputsAndNonPositiveLimitsSelectNothing() {
        List<class_3341> onlyNulls = Arrays.asList(null, null);
        // A limit of 0 gives an empty result even with a usable box. A list holding only null
        // boxes does too, for both selectors and both input forms.
        assertEquals(List.of(), StructureDetectionRules.selectLocalPieceBoxes(List.of(WEST), IN_MIDDLE, 0));
        assertEquals(List.of(), StructureDetectionRules.selectLocalPieceBoxes(onlyNulls, IN_MIDDLE, 2));
        assertEquals(List.of(), StructureDetectionRules.selectRepresentativePieceBoxes(List.of(WEST), 0));
        assertEquals(List.of(), StructureDetectionRules.selectRepresentativePieceBoxes(onlyNulls, 2));
        assertEquals(List.of(), StructureDetectionRules.selectRepresentativePieceBoxes(start(WEST), 0));
        assertEquals(List.of(), StructureDetectionRules.selectRepresentativePieceBoxes(start(null, null), 2));
        // An empty selection reports no recorded geometry.
        assertFlags(StructureDetectionRules.selectLocalPieceBoxes(start((class_3341) null), IN_MIDDLE, 2), false, false, false);
    }

    @Test
    void representativePiecesAreTheExtremesThenEvenlySpacedOnes() {
        // The first box spans every other, so it alone holds all six extremes. With 10 boxes and
        // limit 4 the targets are ordinals 1, 3, 6 and 8; the map is full after 6.
        class_3341[] boxes = new class_3341[10];
        // This box spans 0..100 on every axis. It holds the minimum and maximum on x, y and z, so
        // the extremes take only one slot.
        boxes[0] = box(0, 0, 0, 100, 100, 100);
        for (int i = 1; i < boxes.length; i++) {
            // Each remaining box is a single cell at x=i, so the boxes are strictly ordered along
            // x.
            boxes[i] = box(i, 1, 1, i, 1, 1);
        }
        List<class_3341> expected = List.of(boxes[0], boxes[1], boxes[3], boxes[6]);
        List<class_3341> fromList = StructureDetectionRules.selectRepresentativePieceBoxes(List.of(boxes), 4);
        assertEquals(expected, fromList);
        // The representative selection dropped boxes, so it is not complete. Unlike the
        // nearest-piece selection above, it is not marked exact either.
        assertFlags(fromList, false, true, false);
        List<class_3341> fromStart = StructureDetectionRules.selectRepresentativePieceBoxes(start(boxes), 4);
        assertEquals(expected, fromStart);
        assertFlags(fromStart, false, true, false);
    }

    @Test
    void listAndStartFormsDifferOnDuplicateBoxes() {
        // westAgain has WEST's bounds but is a separate object. class_3341 here defines no equals,
        // so the assertEquals checks on lists compare boxes by identity.
        class_3341 westAgain = box(0, 0, 0, 4, 4, 4);
        // Within the limit: the list keeps duplicates, the start collapses them; both are complete,
        // which also reads as exact.
        List<class_3341> fromList = StructureDetectionRules.selectRepresentativePieceBoxes(List.of(WEST, westAgain, MIDDLE), 3);
        assertEquals(List.of(WEST, westAgain, MIDDLE), fromList);
        assertFlags(fromList, true, true, true);
        List<class_3341> fromStart = StructureDetectionRules.selectRepresentativePieceBoxes(start(WEST, westAgain, MIDDLE), 3);
        assertEquals(List.of(WEST, MIDDLE), fromStart);
        assertFlags(fromStart, true, true, true);

        // Over the limit: extremes WEST (min on every axis) and EAST, targets 0, 2, 3 hit WEST,
        // westAgain and EAST. Only the list form fills the lost slot, with MIDDLE.
        List<class_3341> over = List.of(WEST, MIDDLE, westAgain, EAST);
        // MIDDLE takes the third slot, which westAgain's duplicate of WEST left free.
        assertEquals(List.of(WEST, EAST, MIDDLE), StructureDetectionRules.selectRepresentativePieceBoxes(over, 3));
        List<class_3341> startOver = StructureDetectionRules.selectRepresentativePieceBoxes(start(WEST, MIDDLE, westAgain, EAST), 3);
        assertEquals(List.of(WEST, EAST), startOver);
        // Only two boxes remain for a limit of 3. The flags match the other truncated
        // representative selection: recorded, but neither complete nor exact.
        assertFlags(startOver, false, true, false);
    }
}
