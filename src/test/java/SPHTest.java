/*
 * Exercises SPH through its public entry points and a reflective view of its private particle
 * list. One test runs main on a daemon thread, then polls until a visible frame titled SPH appears
 * and five lines reach the captured standard output. It then checks the panel size and the line
 * format. Other tests build a fresh simulation and check the seeded block, its state after 500
 * progress calls, and the pixels painted into an offscreen image. The ps helper is shared with
 * StepRulesTest, which edits the returned list in place.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class SPHTest {

    @SuppressWarnings("unchecked")
    static ArrayList<Particle> ps(SPH sph) throws Exception {
        // Reads the private field ps by reflection and returns that same list object, so changes a
        // caller makes reach the simulation.
        Field f = SPH.class.getDeclaredField("ps");
        f.setAccessible(true);
        return (ArrayList<Particle>) f.get(sph);
    }

    @Test
    void mainOpensTheWindowAndPrintsParticleZerosX() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush pushes each printed line into buf as it is written, so the polling loop can
        // see it.
        System.setOut(new PrintStream(buf, true));
        // A title bar drawn inside the frame, as a window manager's would be outside it.
        JFrame.setDefaultLookAndFeelDecorated(true);
        Thread t = new Thread(() -> {
            try {
                SPH.main(new String[0]);
            } catch (Exception e) {
                // interrupted at the end of the test
            }
        });
        // Marked as a daemon so a main that keeps running cannot hold the JVM open after the test.
        t.setDaemon(true);
        t.start();
        try {
            JFrame frame = null;
            String[] lines = {};
            // Polls every 50 ms for at most 200 rounds, about ten seconds. It stops early once the
            // frame is found and at least five lines have been printed.
            for (int i = 0; i < 200 && (frame == null || lines.length < 5); i++) {
                Thread.sleep(50);
                frame = (JFrame) Arrays.stream(Frame.getFrames())
                        .filter(f -> "SPH".equals(f.getTitle()) && f.isVisible()).findFirst().orElse(null);
                lines = buf.toString().split("\n");
            }
            assertNotNull(frame);
            Component panel = frame.getContentPane().getComponent(0);
            assertInstanceOf(SPH.class, panel);
            assertEquals(300, panel.getWidth());
            assertEquals(300, panel.getHeight());
            assertTrue(lines.length >= 5, buf.toString());
            for (int i = 0; i < 5; i++) {
                assertTrue(lines[i].startsWith(":"), lines[i]);
                // Each line must be a colon followed by a finite number, such as ":12.5".
                assertTrue(Double.isFinite(Double.parseDouble(lines[i].substring(1))));
            }
            frame.dispose();
        } finally {
            t.interrupt();
            t.join(5000);
            System.setOut(out);
            JFrame.setDefaultLookAndFeelDecorated(false);
        }
    }

    @Test
    void seedsA14By27JitteredBlockAtRest() throws Exception {
        ArrayList<Particle> ps = ps(new SPH());
        assertEquals(378, ps.size());
        // Expected spacing of the seeded grid. Particle i sits at column i % 14 and row i / 14, so
        // i = 15 lies near (step, step), within 0.05.
        double step = SPH.PDIST * 0.87 / SPH.SIMSCALE;
        for (int i = 0; i < ps.size(); i++) {
            Particle p = ps.get(i);
            assertEquals(step * (i % 14), p.r.x, 0.05 + 1e-9);
            assertEquals(step * (i / 14), p.r.y, 0.05 + 1e-9);
            assertEquals(0, p.r.z, 0.05);
            assertEquals(0, p.v.norm());
        }
    }

    @Test
    void theBlockFallsAndSpreadsOverTheFloor() throws Exception {
        SPH sph = new SPH();
        ArrayList<Particle> ps = ps(sph);
        for (int i = 0; i < 500; i++)
            sph.progress();
        double meanY = ps.stream().mapToDouble(p -> p.r.y).average().getAsDouble();
        assertTrue(meanY < 3, "mean y " + meanY);
        for (Particle p : ps) {
            assertTrue(p.r.x > SPH.MIN.x - 2 && p.r.x < SPH.MAX.x + 2, "x " + p.r.x);
            assertTrue(p.r.y > SPH.MIN.y - 2 && p.r.y < SPH.MAX.y + 2, "y " + p.r.y);
            assertEquals(0, p.r.z);
        }
    }

    @Test
    void paintsEachParticleAsABlueDotOnWhite() throws Exception {
        SPH sph = new SPH();
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        sph.paintComponent(g);
        g.dispose();
        Particle p = ps(sph).get(200);
        // Samples the pixel computed from the particle's position, with y flipped against the
        // 300-pixel height; for r = (2, 4) this reads pixel (30, 236).
        assertEquals(Color.BLUE.getRGB(), img.getRGB((int) (p.r.x * 15), 300 - (int) (p.r.y * 15) - 4));
        // Expects the untouched white background at a point near the top-right corner.
        assertEquals(Color.WHITE.getRGB(), img.getRGB(290, 10));
    }
}
