/*
 * Immutable holder of four values with null-safe equality: two quadruples are equal when each pair
 * of fields is the same reference or equal, and hashCode XORs field hashes so equal quadruples get
 * equal hashes.
 */
package com.free.wifi.password.hotspots.network;

/**
 * 四元组对象
 *
 */
public final class Quadruple {

    public final Object first;

    public final Object second;

    public final Object third;

    public final Object fourth;

    public Quadruple(Object first, Object second, Object third, Object fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * True when both are the same reference, including both null; otherwise defers to obj.equals,
     * so a null obj with a non-null otherObj gives false.
     */
    private static boolean equalsNullSafe(Object obj, Object otherObj) {
        return obj == otherObj || (null != obj && obj.equals(otherObj));
    }

    public final boolean equals(Object obj) {
        boolean flag = false;
        if (obj instanceof Quadruple) {
            Quadruple quadruple = (Quadruple) obj;
            if (equalsNullSafe(quadruple.first, this.first) && equalsNullSafe(quadruple.second, this.second) && equalsNullSafe(quadruple.third, this.third) && equalsNullSafe(quadruple.fourth, this.fourth)) {
                flag = true;
            }
        }
        return flag;
    }

    public final int hashCode() {
        int firstHashCode = this.first == null ? 0 : this.first.hashCode();
        // third and fourth only count when second is set
        int restHashCode = 0;
        if (this.second != null) {
            int thirdHashCode = this.third == null ? 0 : this.third.hashCode();
            int fourthHashCode = this.fourth == null ? 0 : this.fourth.hashCode();
            restHashCode = this.second.hashCode() ^ thirdHashCode ^ fourthHashCode;
        }
        // XOR ignores order: with second and third both non-null, swapping them keeps the hash
        // while equals still tells the two apart.
        return firstHashCode ^ restHashCode;
    }
}
