package net.minecraft;

/**
 * Stand-in for the game's point class with double coordinates, which the game provides at run
 * time. Holds only the members the rules call.
 */
public class class_243 {
    private final double x;
    private final double y;
    private final double z;

    public class_243(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Squared distance to the other point. */
    public double method_1025(class_243 other) {
        double dx = other.x - x;
        double dy = other.y - y;
        double dz = other.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
}
