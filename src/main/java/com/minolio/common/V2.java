/*
 * Holds a mutable pair of values, a and b, either of which may be null, and compares pairs by
 * value.
 */
package com.minolio.common;

public class V2<A,B> {

    private A a;
    private B b;

    public V2() {

    }

    public V2(A a, B b)
    {
        this.a = a;
        this.b = b;
    }

    public A getA() {
        return a;
    }

    public void setA(A a) {
        this.a = a;
    }

    public B getB() {
        return b;
    }

    public void setB(B b) {
        this.b = b;
    }

    @Override
    public String toString() {
        return "V2{" + "a=" + a + ", b=" + b + '}';
    }

    @Override
    public int hashCode() {
        // Mixes both hashes as 79·(79·5 + hash(a)) + hash(b), with a null counting as 0. Two nulls
        // give 31205.
        int hash = 5;
        hash = 79 * hash + (this.a != null ? this.a.hashCode() : 0);
        hash = 79 * hash + (this.b != null ? this.b.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The classes must match exactly, so a subclass instance never equals a plain V2, even
        // with equal parts.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final V2<?,?> other = (V2<?,?>) obj;
        // Two nulls count as equal; otherwise a's own equals decides.
        if (this.a != other.a && (this.a == null || !this.a.equals(other.a))) {
            return false;
        }
        if (this.b != other.b && (this.b == null || !this.b.equals(other.b))) {
            return false;
        }
        return true;
    }

}
