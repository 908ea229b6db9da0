package net.minecraft;

import java.util.List;

/**
 * Stand-in for the game's structure start class, which the game provides at run time. Holds only
 * the member the rules call.
 */
public class class_3449 {
    private final List<class_3443> pieces;

    public class_3449(List<class_3443> pieces) {
        this.pieces = pieces;
    }

    public List<class_3443> method_14963() {
        return pieces;
    }
}
