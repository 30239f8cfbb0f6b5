/**
 * Three-component double vector whose arithmetic always returns a new instance and leaves both
 * operands unchanged; norm builds on norm2, which builds on inner.
 */
class Vec {

    public double x;
    public double y;
    public double z;

    public Vec() {
    }

    public Vec(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec add(Vec o) {
        return new Vec(x + o.x, y + o.y, z + o.z);
    }

    public Vec minus(Vec o) {
        return new Vec(x - o.x, y - o.y, z - o.z);
    }

    public Vec multi(double s) {
        return new Vec(x * s, y * s, z * s);
    }

    public double inner(Vec o) {
        return x * o.x + y * o.y + z * o.z;
    }

    /**
     * Squared length as the dot product with itself, so (3, 4, 0) gives 25 and norm gives 5.
     */
    public double norm2() {
        return inner(this);
    }

    public double norm() {
        return Math.sqrt(norm2());
    }
}
