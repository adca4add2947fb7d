/*
 * Provides two point classes, subclasses of Pt.PtA and Pt.PtARef, that read and write coordinates
 * through Number. PtS owns a Number array filled from any primitive or boxed array. In homogeneous
 * mode the last value is the extra coordinate, so dim is one less than the stored length. PtRefS
 * instead views len consecutive elements of an existing primitive or boxed array, starting at off.
 * It reads and writes that array in place through reflection and converts each written value to
 * the array's element type. copy on either class yields a separate PtS.
 */
package com.minolio.x.pt;

import java.lang.reflect.Array;

public class PtSimple {
	public static class PtS extends Pt.PtA {
		int dim;
		boolean homogeneous = false;
		/**
		 * Holds dimh() values; in homogeneous mode the last slot is the extra coordinate.
		 */
		Number[] nn;

		public PtS(boolean homogeneous, Number... vv) {
			this.homogeneous = homogeneous;
			// For example, homogeneous input of length 4 gives dim 3 and dimh 4, so all four
			// values are stored.
			this.dim = vv.length - (this.homogeneous ? 1 : 0);
			this.nn = new Number[vv.length];
			// vv must run last: its loop bound dimh() needs dim and the flag, and v writes into
			// nn.
			vv(vv);
		}

		public PtS(Number... vv) {
			this.dim = vv.length;
			this.nn = new Number[vv.length];
			vv(vv);
		}

		public PtS(int[] vv) {
			this.dim = vv.length;
			this.nn = new Number[vv.length];
			vv(vv);
		}

		public PtS(boolean homogeneous, int[] vv) {
			this.homogeneous = homogeneous;
			this.dim = vv.length - (this.homogeneous ? 1 : 0);
			this.nn = new Number[vv.length]; 
			vv(vv);
		}

		public PtS(long[] vv) {
			this.dim = vv.length;
			this.nn = new Number[vv.length];
			vv(vv);
		}

		public PtS(boolean homogeneous, long[] vv) {
			this.homogeneous = homogeneous;
			this.dim = vv.length - (this.homogeneous ? 1 : 0);
			this.nn = new Number[vv.length];
			vv(vv);
		}

		public PtS(float[] vv) {
			this.dim = vv.length;
			this.nn = new Number[vv.length];
			vv(vv);
		}

		public PtS(boolean homogeneous, float[] vv) {
			this.homogeneous = homogeneous;
			this.dim = vv.length - (this.homogeneous ? 1 : 0);
			this.nn = new Number[vv.length];
			vv(vv);
		}

		public PtS(double[] vv) {
			this.dim = vv.length;
			this.nn = new Number[vv.length];
			vv(vv);
		}

		public PtS(boolean homogeneous, double[] vv) {
			this.homogeneous = homogeneous;
			this.dim = vv.length - (this.homogeneous ? 1 : 0);
			this.nn = new Number[vv.length];
			vv(vv);
		}

		@Override
		public int dim() {
			return dim;
		}

		@Override
		public int dimh() {
			return dim + (isHomogeneous() ? 1 : 0);
		}

		@Override
		public boolean isHomogeneous() {
			return homogeneous;
		}

		@Override
		public Number v(int dimension) {
			// Out-of-range indices read as Integer 0 instead of throwing; slots never written read
			// as null.
			return dimension >= 0 && dimension < nn.length ? nn[dimension] : 0;
		}

		@Override
		public void v(int dimension, Number value) {
			// Ignores writes outside the array without any signal.
			if (dimension >= 0 && dimension < nn.length) {
				nn[dimension] = value;
			}
		}

		@Override
		public void vv(Number... values) {
			// Ignores values beyond dimh(), and missing values leave the earlier contents in
			// place; a null array changes nothing.
			if (values != null)
				for (int i = 0; i < Math.min(values.length, dimh()); i++)
					v(i, values[i]);
		}

		/**
		 * Boxes each int to Integer, so the stored Number keeps the source type; the long, float
		 * and double overloads do the same with their boxes.
		 */
		public void vv(int... values) {
			if (values != null)
				for (int i = 0; i < Math.min(values.length, dimh()); i++)
					v(i, values[i]);
		}

		public void vv(long... values) {
			if (values != null)
				for (int i = 0; i < Math.min(values.length, dimh()); i++)
					v(i, values[i]);
		}

		public void vv(float... values) {
			if (values != null)
				for (int i = 0; i < Math.min(values.length, dimh()); i++)
					v(i, values[i]);
		}

		public void vv(double... values) {
			if (values != null)
				for (int i = 0; i < Math.min(values.length, dimh()); i++)
					v(i, values[i]);
		}

		@Override
		public Number[] vv() {
			// Returns the live array, so changes made through it alter this point.
			return nn;
		}

		@Override
		public Pt copy() {
			// The varargs constructor copies the references into a new array, so the copy does not
			// share storage with this point.
			return new PtS(this.homogeneous, this.nn);
		}
	}

	public static class PtRefS extends Pt.PtARef {
		/**
		 * The backing array, of any primitive or boxed element type; this object reads and writes
		 * it in place.
		 */
		Object values;
		int dim;
		/**
		 * No constructor sets this, so it stays false and dimh() equals len.
		 */
		boolean homogeneous;
		/**
		 * Element type of the backing array, which adjust uses to pick a conversion.
		 */
		Class ct;

		public PtRefS(int[] vv, int off, int len) {
			super(off, len);
			this.values = vv;
			this.dim = len;
			this.ct = values.getClass().getComponentType();
		}

		public PtRefS(long[] vv, int off, int len) {
			super(off, len);
			this.values = vv;
			this.dim = len;
			this.ct = values.getClass().getComponentType();
		}

		public PtRefS(float[] vv, int off, int len) {
			super(off, len);
			this.values = vv;
			this.dim = len;
			this.ct = values.getClass().getComponentType();
		}

		public PtRefS(double[] vv, int off, int len) {
			super(off, len);
			this.values = vv;
			this.dim = len;
			this.ct = values.getClass().getComponentType();
		}

		public PtRefS(Number[] vv, int off, int len) {
			super(off, len);
			this.values = vv;
			this.dim = len;
			this.ct = values.getClass().getComponentType();
		}

		public PtRefS(Object vv, int off, int len) {
			super(off, len);
			this.values = vv;
			this.dim = len;
			this.ct = values.getClass().getComponentType();
		}

		@Override
		public int dim() {
			return dim;
		}

		@Override
		public int dimh() {
			return dim + (homogeneous ? 1 : 0);
		}

		@Override
		public boolean isHomogeneous() {
			return homogeneous;
		}

		@Override
		public Number v(int dimension) {
			// Reads index off + dimension of the backing array; Array.get returns primitives
			// boxed.
			return dimension < dimh() ? ((Number) Array.get(values, off + dimension)) : 0;
		}

		@Override
		public void v(int dimension, Number value) {
			if (dimension < dimh()) {
				// Array.set unboxes only with widening, so storing a Double into an int[] would
				// throw. adjust converts first, so for example 2.7 stored into an int array
				// becomes 2.
				Array.set(values, off + dimension, adjust(value));
			}
		}

		// Converts the value to the component type of the backing array.
		Object adjust(Number value) {
			if (ct.equals(byte.class) || ct.equals(Byte.class))
				return value.byteValue();
			if (ct.equals(short.class) || ct.equals(Short.class))
				return value.shortValue();
			if (ct.equals(int.class) || ct.equals(Integer.class))
				return value.intValue();
			if (ct.equals(long.class) || ct.equals(Long.class))
				return value.longValue();
			if (ct.equals(float.class) || ct.equals(Float.class))
				return value.floatValue();
			if (ct.equals(double.class) || ct.equals(Double.class))
				return value.doubleValue();
			// Other element types, such as Number or Object arrays, take the value unchanged.
			return value;
		}

		@Override
		public void vv(Number... values) {
			// Writes min(dimh, values.length) elements starting at off and leaves the rest of the
			// backing array untouched.
			for (int i = 0; i < Math.min(dimh(), values.length); i++) {
				Array.set(this.values, off + i, adjust(values[i]));
			}
		}

		@Override
		public Number[] vv() {
			// Unlike PtS, returns a new array of boxed values, so editing it does not reach the
			// backing array.
			Number[] vv = new Number[dimh()];
			for (int i = 0; i < dimh(); i++) {
				vv[i] = (Number) Array.get(this.values, off + i);
			}
			return vv;
		}

		@Override
		public Pt copy() {
			// Takes a snapshot into a PtS that later writes to the backing array do not affect.
			return new PtS(isHomogeneous(), vv());
		}

		@Override
		public Object values() {
			// Returns the backing array itself, not a copy.
			return this.values;
		}
	}

}
