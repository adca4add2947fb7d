/*
 * Extends V2 with a third value c, so a V3 holds a, b and c, and toString, equals and hashCode use
 * all three.
 */
package com.minolio.common;

public class V3<A,B,C> extends V2<A,B> {
    
    private C c;

    public V3() {
        
    }
    
    public V3(A a, B b, C c)
    {
        super(a,b);
        this.c = c;
    }

    public C getC() {
        return c;
    }

    public void setC(C c) {
        this.c = c;
    }

    @Override 
    public String toString() {
        return "V3{" + "a=" + getA() + ", b=" + getB() + ", c=" + c + '}';
    }    

    @Override
    public int hashCode() {
        // Null parts hash as 0; a and b are mixed in with 79 and c with 71, starting from 5.
        int hash = 5;
        hash = 79 * hash + (this.getA() != null ? this.getA().hashCode() : 0);
        hash = 79 * hash + (this.getB() != null ? this.getB().hashCode() : 0);
        hash = 71 * hash + (this.c != null ? this.c.hashCode() : 0);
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
        // Needs the exact same runtime class, so equals returns false for any subclass or V2
        // instance.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final V3<?,?,?> other = (V3<?,?,?>) obj;
        // The reference check lets two nulls match; otherwise equals decides, and b and c follow
        // the same pattern.
        if (this.getA() != other.getA() && (this.getA() == null || !this.getA().equals(other.getA()))) {
            return false;
        }
        if (this.getB() != other.getB() && (this.getB() == null || !this.getB().equals(other.getB()))) {
            return false;
        }
        if (this.c != other.c && (this.c == null || !this.c.equals(other.c))) {
            return false;
        }
        return true;
    }
    
}
