class Particle {
    
    public Vec r;       // position
    public Vec v;       // velocity
    /**
     * SPH stores the reciprocal of the computed density in rho.
     */
    public double rho;  // density
    public double p;    // pressure
    public Vec f;       // force
}
