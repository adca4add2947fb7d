/*
 * Holds a plane as a normal n and an offset d, so that points x on it satisfy n·x + d = 0, and
 * finds where a PtLine meets it. The three-point constructor takes n as the cross product of two
 * edge vectors and d from the first point; PtBounds builds its face planes this way. Only the
 * first three axes are read.
 */
package com.minolio.x.pt;

import com.minolio.common.CommonTools;

public class PtPlane {
    Pt[] pts;
    Pt n;
    double d;

    public PtPlane(double a, double b, double c, double d) {
        this.n = new PtSimple.PtS(a, b, c);
        this.d = d;
    }

    public PtPlane (Pt a, Pt b, Pt c) {
        this.pts = new Pt[]{a, b, c};
        Pt v1 = PtTools.vector(pts[0], pts[1]);
        Pt v2 = PtTools.vector(pts[1], pts[2]);
        n = PtTools.crossProduct(v1, v2);
        // d is set only for 3-D input; otherwise it stays 0.
        if (a.dim()>2 && n!=null && n.dim()>2) {
            d = n.d(0) * -a.d(0) + n.d(1) * -a.d(1) + n.d(2) * -a.d(2);
        }
    }

    public Pt lineIntersection (PtLine line) {
        Pt pt = line.pt;
        Pt dr = line.dir;
        // Solves n·(pt + dir·t) + d = 0 for t: the plane z=0 (n (0,0,1), d 0) and the line
        // (0,0,2)+(0,0,-1)t give t 2 and the point (0,0,0). A line parallel to the plane makes the
        // denominator 0, so t is not finite and the result is null.
        double t = -(n.d(0) * pt.d(0) + n.d(1) * pt.d(1) + n.d(2) * pt.d(2) + d);
        t /= (n.d(0) * dr.d(0) + n.d(1) * dr.d(1) + n.d(2) * dr.d(2));
        if (!Double.isFinite(t)) {
            return null;
        }
        return line.point(t);
    }

    @Override
    public String toString() {
        return "PtPlane{" +
                "pts=" + CommonTools.dumpArray(pts) +
                ", n=" + n +
                ", d=" + d +
                '}';
    }

    /**
     * Prints vectors, normals and planes for a few sample points, so the cross products can be
     * checked by eye.
     */
    public static void main(String[] args) {
        {
            Pt p = new PtSimple.PtS(1, -1, 3);
            Pt q = new PtSimple.PtS(4, 1, -2);
            Pt r = new PtSimple.PtS(-1, -1, 1);
            for (Pt[] pts : new Pt[][]{{p, q, r}, {q, r, p}, {r, p, q}, {q, p, r}, {r, q, p}}) {
                Pt a = PtTools.vector(pts[0], pts[1]);
                Pt b = PtTools.vector(pts[1], pts[2]);
                Pt n = PtTools.crossProduct(a, b);
                PtPlane pl = new PtPlane(p, q, r);
                System.out.println("\nP: " + p + "\nQ: " + q + "\nR: " + r + "\nA: " + a + "\nB: " + b + "\nPL: " + pl + "\nn: " + n);

            }
        }
        {
            Pt a = new PtSimple.PtS(3, 2, -5);
            Pt b = new PtSimple.PtS(-5, -2, 3);

            Pt n = PtTools.crossProduct(a, b);

            System.out.println("\nA: " + a + "\nB: " + b + "\nn: " + n);
            a = new PtSimple.PtS(3, -2, -2);
            b = new PtSimple.PtS(-1, 0, 5);

            n = PtTools.crossProduct(a, b);

            System.out.println("\nA: " + a + "\nB: " + b + "\nn: " + n);
        }
    }
}
