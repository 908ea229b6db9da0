package net.minecraft;

/**
 * Stand-in for the game's structure piece class, which the game provides at run time. Holds only
 * the member the rules call.
 */
public class class_3443 {
    private final class_3341 boundingBox;

    public class_3443(class_3341 boundingBox) {
        this.boundingBox = boundingBox;
    }

    public class_3341 method_14935() {
        return boundingBox;
    }
}
