/*
 * Runs a two-dimensional smoothed-particle fluid simulation and draws it in a Swing panel. The
 * constructor places jittered particles on a grid. main then repeats every 16 ms or so: progress
 * runs on the event thread, then the panel is repainted. progress makes three passes over the
 * shared particle list: density and pressure, then pairwise pressure and viscosity forces, then
 * clamping, wall penalties, gravity and integration. Positions are kept in display units and
 * multiplied by SIMSCALE wherever they are compared with the kernel radius H.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

////////////////////////////////////////////////////////////////////
/////////   parameters for 2d simulation
////////////////////////////////////////////////////////////////////

public class SPH extends JPanel{
    /**
     * Smoothing radius in simulation units; particle pairs farther apart than H contribute nothing
     * to density or force.
     */
    public static final double H = 0.01;
    public static final double PMASS = 0.00020543;      // mass of each particle

    public static final double INTSTIFF = 1.0;
    public static final double EXTSTIFF = 10000.0;
    public static final double EXTDAMP = 256.0;
    public static final double DT = 0.004;

    public static final double RADIUS = 0.004;
    public static final double EPSILON = 0.00001;

    public static final double RESTDENSITY = 600.0;
    /**
     * Cube root of mass over rest density, about 0.0070, which is the spacing that gives rest
     * density.
     */
    public static final double PDIST = Math.pow(PMASS / RESTDENSITY, 1. / 3.);

    /**
     * Converts display units to simulation units, so H spans 0.01 / 0.008 = 1.25 display units.
     */
    public static final double SIMSCALE = 0.004 * 2;

    public static final double VISC = 0.2;

    public static final double LIMIT = 200;

    public static final Vec INITMIN = new Vec(0,0,0); // in character coordinates
    public static final Vec INITMAX = new Vec(10,20,0);

    public static final Vec MIN = new Vec(0,0,-10); // in character coordinates
    public static final Vec MAX = new Vec(20,20,10);

    // in this example, particles never go out of given region.

    public static final double POLY_6_KERN = 315. / (64. * Math.PI * Math.pow(
                    H, 9));
    public static final double SPIKY_KERN = -45. / (Math.PI * Math.pow(H, 6));
    public static final double LAP_KERN = 45. / (Math.PI * Math.pow(H, 6));




    private ArrayList<Particle> ps = new ArrayList<>();

    public SPH() {
        // Spacing is 0.0070 * 0.87 / 0.008, about 0.76 display units, giving roughly 14 columns by
        // 27 rows. The z loop runs once because INITMAX.z is 0.
        double spacing = PDIST * 0.87 / SIMSCALE;
        for (double z = INITMIN.z; z <= INITMAX.z; z += spacing) {
            for (double y = INITMIN.y; y <= INITMAX.y; y += spacing) {
                for (double x = INITMIN.x; x <= INITMAX.x; x += spacing) {

                    Particle p0 = new Particle();
                    p0.r = new Vec();
                    // Each coordinate is offset uniformly within ±0.05 of its grid point.
                    p0.r.x = x - 0.05 + Math.random() * 0.1;
                    p0.r.y = y - 0.05 + Math.random() * 0.1;
                    p0.r.z = z - 0.05 + Math.random() * 0.1;
                    p0.v = new Vec();

                    ps.add(p0);
                }
            }
        }
    }


    void progress() {

        // computes density and pressure for each particle
        double r2 = H * H;
        for (Particle p1 : ps) {
            double sum = 0.0;
            for (Particle p2 : ps) {
                if (p1 == p2)
                    continue;
                // Distances are squared in simulation units, so only neighbours with r² < H² add
                // (H² − r²)³. A particle skips itself.
                Vec rij = p1.r.minus(p2.r).multi(SIMSCALE);
                double rn = rij.norm2();
                if (r2 > rn)
                    sum += Math.pow(r2 - rn, 3);  
            }  
            double dens = sum * PMASS * POLY_6_KERN;
            // mass * W6 * ( h^2 - r^2 ) ^ 3
            p1.p = (dens - RESTDENSITY) * INTSTIFF;
            // Stores the reciprocal of density so that the force pass can multiply by it instead
            // of dividing.
            p1.rho = 1.0 / dens;
        }


        // Forces are all computed before any position or velocity changes, because this loop reads
        // every neighbour's p, rho and v.
        for (Particle pi : ps) {
            Vec fPress = new Vec(); 
            for (Particle pj : ps) {
                if (pi == pj)                
                    continue;
                Vec rij = pi.r.minus(pj.r).multi(SIMSCALE);
                double r = rij.norm();
                if (H > r) {    
                    double hr = H - r;
                    // Spiky-kernel gradient using the mean pressure of the pair; dividing by r
                    // turns rij into a unit direction.
                    double pterm = -0.5 * hr * SPIKY_KERN * (pi.p + pj.p) / r;
                    double vterm = LAP_KERN * VISC;
                    // Both terms are scaled by (H − r) / (ρi ρj), since rho holds reciprocals.
                    fPress = fPress.add((
                            rij.multi(pterm).add(pj.v.minus(pi.v).multi(vterm))
                            ).multi(hr * pi.rho * pj.rho));
                }
            }
            pi.f = fPress ;
        }

        Vec G = new Vec(0, -9.8, 0);
        for (Particle p0 : ps) {
            // After scaling by mass, a magnitude of 400 would be cut to 200 along the same
            // direction.
            Vec fExt = p0.f.multi(PMASS); // from inward

            // clamp the magnitude of the internal force
            double magnitude = fExt.norm();
            if (magnitude > LIMIT) {
                fExt = fExt.multi(LIMIT / magnitude);
            }

            double e;
            Vec v;

            // collision against upper
            e = RADIUS * SIMSCALE - ((p0.r.z - MIN.z) * SIMSCALE);
            if (e > EPSILON) {
                v = new Vec(0,0,1);
                Vec tf= v.multi(EXTSTIFF * e - EXTDAMP
                        * v.inner(p0.v));
                fExt = fExt.add(tf);
            }
            
            // collision against lower
            e = RADIUS * SIMSCALE - ((MAX.z - p0.r.z) * SIMSCALE);
            if (e > EPSILON) {
                v = new Vec(0,0,-1);
                Vec tf= v.multi(EXTSTIFF * e - EXTDAMP
                        * v.inner(p0.v));
                fExt = fExt.add(tf);
            }

            // collision against left
            e = RADIUS * SIMSCALE - ((p0.r.x - MIN.x) * SIMSCALE);
            // At x = 0, e = 0.004 * 0.008 = 3.2e-5 > EPSILON, giving a push of 10000 * 3.2e-5 =
            // 0.32 minus damping.
            if (e > EPSILON) {
                v = new Vec(1,0,0);
                Vec tf= v.multi(EXTSTIFF * e - EXTDAMP
                        * v.inner(p0.v));
                fExt = fExt.add(tf);
            }

            // collision against right
            e = RADIUS * SIMSCALE - ((MAX.x - p0.r.x) * SIMSCALE);
            if (e > EPSILON) {
                v = new Vec(-1,0,0);
                Vec tf= v.multi(EXTSTIFF * e - EXTDAMP
                        * v.inner(p0.v));
                fExt = fExt.add(tf);
            }

            // collision against bottom
            e = RADIUS * SIMSCALE - ((p0.r.y - MIN.y) * SIMSCALE);
            if (e > EPSILON) {
                v = new Vec(0,1,0);
                Vec tf= v.multi(EXTSTIFF * e - EXTDAMP
                        * v.inner(p0.v));
                fExt = fExt.add(tf);
            }

            // collision against top
            e = RADIUS * SIMSCALE - ((MAX.y - p0.r.y) * SIMSCALE);
            if (e > EPSILON) {
                v = new Vec(0,-1,0);
                Vec tf= v.multi(EXTSTIFF * e - EXTDAMP
                        * v.inner(p0.v));
                fExt = fExt.add(tf);
            }



            // Gravity is added after the clamp, so it is never limited. Velocity is updated first
            // and the new velocity moves the position.
            Vec F = fExt.add(G);

            //v += F * DT
            p0.v = p0.v.add(F.multi( DT));

            //x += v * 0.5
            p0.r = p0.r.add(p0.v.multi(0.5));
            // Forces the motion to stay in the plane.
            p0.r.z = 0;
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(Color.WHITE);
        g.fillRect(0,0,300,300);
        g.setColor(Color.BLUE);


        for (Particle p0: ps) {
            // Scales display units by 15 onto the 300-pixel panel and flips y, so the bottom of
            // each dot sits at the particle's height.
            g.fillOval((int)(p0.r.x * 15) - 4,
                    300 - (int)(p0.r.y * 15) - 8,8,8);
        }
    }

    public static void main(String[] args) throws Exception{
        SPH sph=new SPH();
        JFrame frame= new JFrame("SPH");

        frame.add(sph);
        sph.setPreferredSize(new Dimension(300,300));
        frame.pack();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);

        while (true){
            Thread.sleep(16);
            // invokeAndWait blocks until the step finishes on the event thread, so painting never
            // sees a half-updated list.
            SwingUtilities.invokeAndWait(sph::progress);

            sph.repaint();
            
            System.out.println(":"+sph.ps.get(0).r.x);
        }
    }
}
