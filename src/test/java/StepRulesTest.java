/*
 * Checks single progress steps on hand-placed particles. The list of a fresh SPH is replaced with
 * only the given particles, then the tests assert gravity, the pair force and the floor response
 * on their updated fields.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class StepRulesTest {

    private static Particle at(double x, double y) {
        Particle p = new Particle();
        p.r = new Vec(x, y, 0);
        p.v = new Vec();
        return p;
    }

    private static void step(Particle... particles) throws Exception {
        SPH sph = new SPH();
        ArrayList<Particle> ps = SPHTest.ps(sph);
        // Clearing the list removes the seeded block, so only the given particles take part in the
        // step.
        ps.clear();
        for (Particle p : particles)
            ps.add(p);
        sph.progress();
    }

    @Test
    void aLoneParticleOnlyFalls() throws Exception {
        Particle p = at(10, 10);
        step(p);
        assertEquals(0, p.v.x);
        assertEquals(-9.8 * SPH.DT, p.v.y, 1e-12);
        assertEquals(10, p.r.x);
        // The position moves by half the new velocity, so a v.y of -0.2 would give a y of 9.9.
        assertEquals(10 + 0.5 * p.v.y, p.r.y, 1e-12);
    }

    @Test
    void twoSparseNeighboursAttractAndDampTheirRelativeMotion() throws Exception {
        Particle left = at(9.75, 10);
        left.v = new Vec(0, 1, 0);
        Particle right = at(10.25, 10);
        right.v = new Vec(0, -1, 0);
        step(left, right);
        assertTrue(left.p > -SPH.RESTDENSITY && left.p < 0, "p " + left.p);
        // velocity change from the internal force alone, clamped to LIMIT
        Vec dv = left.v.minus(new Vec(0, 1 - 9.8 * SPH.DT, 0));
        assertTrue(dv.x > 0 && dv.y < 0, "dv " + dv.x + ", " + dv.y);
        assertEquals(SPH.LIMIT * SPH.DT, dv.norm(), 1e-9);
        assertTrue(right.r.x < 10.25, "right x " + right.r.x);
    }

    @Test
    void aParticlePastTheFloorIsPushedBackIn() throws Exception {
        Particle p = at(10, -0.5);
        step(p);
        assertTrue(p.v.y > 0, "v.y " + p.v.y);
    }
}
