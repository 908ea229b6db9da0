package com.example.firststeps;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3449;

/**
 * Does the game's part: builds a structure start, a player position and a ray hit from the
 * stand-ins, then calls the rules as the mod would.
 */
public final class StructureDetectionExample {
    private StructureDetectionExample() {
    }

    public static void main(String[] args) {
        class_3449 start = new class_3449(List.of(
                new class_3443(new class_3341(0, 60, 0, 9, 70, 9)),
                new class_3443(new class_3341(10, 60, 0, 19, 65, 9)),
                new class_3443(new class_3341(20, 60, 0, 29, 65, 9)),
                new class_3443(new class_3341(30, 60, 0, 39, 80, 9))
        ));
        class_2338 player = new class_2338(22, 62, 4);

        System.out.println("nearest 2 pieces: " + describe(StructureDetectionRules.selectLocalPieceBoxes(start, player, 2)));
        System.out.println("representative 3 pieces: "
                + describe(StructureDetectionRules.selectRepresentativePieceBoxes(start, 3)));

        // The ray hits the west face of the first piece, half a block from the sampled point.
        class_2338 hitPos = new class_2338(0, 65, 5);
        class_243 hitLocation = new class_243(0.0D, 65.5D, 5.5D);
        class_243 sample = new class_243(0.0D, 65.5D, 5.0D);
        class_3341 box = start.method_14963().get(0).method_14935();
        System.out.println("ray hit visible: "
                + StructureDetectionRules.isVisibilityRayHitVisible(hitPos, hitLocation, sample, box));

        System.out.println("packet without structure id clears structure: "
                + StructureDetectionRules.shouldClearStructureAfterServerPacket(null, true));
    }

    private static String describe(List<class_3341> boxes) {
        StringBuilder text = new StringBuilder();
        for (class_3341 box : boxes) {
            text.append(String.format("[%d,%d,%d..%d,%d,%d] ", box.method_35415(), box.method_35416(),
                    box.method_35417(), box.method_35418(), box.method_35419(), box.method_35420()));
        }
        return text.toString().trim();
    }
}
