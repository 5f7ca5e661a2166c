/*
 * Stand-in for VTM's native-backed matrix (org.oscim.renderer.GLMatrix of org.mapsforge:vtm, whose math lives in the
 * vtm-jni library), so the VTM map runs on the JVM without native code. It keeps a 4x4 column-major float matrix as
 * OpenGL does: element (row r, column c) is m[c * 4 + r], so a translation sits in m[12], m[13], m[14]. Points are
 * column vectors multiplied on the right (p' = M * p). It comes first on the class path, ahead of the jar's class.
 */
package org.oscim.renderer;

/** A 4x4 matrix for the map's view and projection math, with VTM's GLMatrix API. */
public class GLMatrix {

    private static final String INVALID_INPUT = "Bad Array!";

    private final float[] m = new float[16];

    public GLMatrix() {
        setIdentity();
    }

    /** Sets the matrix from 16 column-major values. */
    public void set(float[] values) {
        if (values == null || values.length != 16)
            throw new IllegalArgumentException(INVALID_INPUT);
        System.arraycopy(values, 0, m, 0, 16);
    }

    /** Gets the matrix as 16 column-major values. */
    public void get(float[] out) {
        if (out == null || out.length != 16)
            throw new IllegalArgumentException(INVALID_INPUT);
        System.arraycopy(m, 0, out, 0, 16);
    }

    /** this = mat */
    public void copy(GLMatrix mat) {
        System.arraycopy(mat.m, 0, m, 0, 16);
    }

    /** Projects the point vec[0..2] (w = 1) by this matrix, divides by the resulting w and stores it back. */
    public void prj(float[] vec) {
        if (vec == null || vec.length < 3)
            throw new IllegalArgumentException(INVALID_INPUT);
        project3(vec, 0, vec, 0);
    }

    /** Projects cnt points of three floats, from point index offset on, in place (with the w divide). */
    public void prj3D(float[] vec, int offset, int cnt) {
        if (vec == null || offset < 0 || (offset + cnt) * 3 > vec.length)
            throw new IllegalArgumentException(INVALID_INPUT);
        for (int i = offset, end = offset + cnt; i < end; i++)
            project3(vec, i * 3, vec, i * 3);
    }

    /** Projects cnt points of two floats (z = 0, w = 1), from point index offset on, in place (with the w divide). */
    public void prj2D(float[] vec, int offset, int cnt) {
        if (vec == null || offset < 0 || (offset + cnt) * 2 > vec.length)
            throw new IllegalArgumentException(INVALID_INPUT);
        for (int i = offset, end = offset + cnt; i < end; i++)
            project2(vec, i * 2, vec, i * 2);
    }

    /** Projects cnt points of two floats from src (from point index srcOffset) into dst (from point dstOffset). */
    public void prj2D(float[] src, int srcOffset, float[] dst, int dstOffset, int cnt) {
        if (src == null || dst == null || srcOffset < 0 || dstOffset < 0
                || (srcOffset + cnt) * 2 > src.length || (dstOffset + cnt) * 2 > dst.length)
            throw new IllegalArgumentException(INVALID_INPUT);
        for (int i = 0; i < cnt; i++)
            project2(src, (srcOffset + i) * 2, dst, (dstOffset + i) * 2);
    }

    /** this = this * rhs */
    public void multiplyRhs(GLMatrix rhs) {
        multiply(m, rhs.m, m);
    }

    /** this = lhs * this */
    public void multiplyLhs(GLMatrix lhs) {
        multiply(lhs.m, m, m);
    }

    /** this = lhs * rhs */
    public void multiplyMM(GLMatrix lhs, GLMatrix rhs) {
        multiply(lhs.m, rhs.m, m);
    }

    /** this = transpose(mat) */
    public void transposeM(GLMatrix mat) {
        float[] src = mat.m;
        float[] tmp = new float[16];
        for (int c = 0; c < 4; c++)
            for (int r = 0; r < 4; r++)
                tmp[c * 4 + r] = src[r * 4 + c];
        System.arraycopy(tmp, 0, m, 0, 16);
    }

    /** Sets a rotation of angle degrees about the axis (x, y, z) (counter-clockwise looking down the axis). */
    public void setRotation(float angle, float x, float y, float z) {
        setIdentity();
        double len = Math.sqrt((double) x * x + (double) y * y + (double) z * z);
        if (len == 0)
            return;
        double ax = x / len, ay = y / len, az = z / len;
        double rad = Math.toRadians(angle);
        double c = Math.cos(rad), s = Math.sin(rad), t = 1 - c;
        // column 0
        m[0] = (float) (t * ax * ax + c);
        m[1] = (float) (t * ax * ay + s * az);
        m[2] = (float) (t * ax * az - s * ay);
        // column 1
        m[4] = (float) (t * ax * ay - s * az);
        m[5] = (float) (t * ay * ay + c);
        m[6] = (float) (t * ay * az + s * ax);
        // column 2
        m[8] = (float) (t * ax * az + s * ay);
        m[9] = (float) (t * ay * az - s * ax);
        m[10] = (float) (t * az * az + c);
    }

    /** Sets a translation by (x, y, z). */
    public void setTranslation(float x, float y, float z) {
        setIdentity();
        m[12] = x;
        m[13] = y;
        m[14] = z;
    }

    /** Sets a scale by (x, y, z). */
    public void setScale(float x, float y, float z) {
        setIdentity();
        m[0] = x;
        m[5] = y;
        m[10] = z;
    }

    /** Sets a scale of x and y by scale (z unscaled) followed by a translation by (tx, ty). */
    public void setTransScale(float tx, float ty, float scale) {
        setIdentity();
        m[0] = scale;
        m[5] = scale;
        m[12] = tx;
        m[13] = ty;
    }

    /** Would load the matrix into a shader uniform; nothing is drawn on the JVM, so it does nothing. */
    public void setAsUniform(int location) {
    }

    /** Sets the value at column-major index pos (0..15). */
    public void setValue(int pos, float value) {
        m[pos] = value;
    }

    /**
     * Pushes the depth this matrix gives by delta steps, like glPolygonOffset: each step moves the normalized depth
     * (z / w) by 1/65536, done by adding the w row, scaled, to the z row.
     */
    public void addDepthOffset(int delta) {
        float eps = delta / 65536f;
        m[2] += eps * m[3];
        m[6] += eps * m[7];
        m[10] += eps * m[11];
        m[14] += eps * m[15];
    }

    /** Sets the identity matrix. */
    public void setIdentity() {
        for (int i = 0; i < 16; i++)
            m[i] = (i % 5 == 0) ? 1 : 0;
    }

    /** Frees the native matrix in VTM; there is none here. */
    @Override
    public void finalize() {
    }

    public static void frustumM(float[] m, int offset, float left, float right, float bottom, float top,
            float near, float far) {
        android.opengl.Matrix.frustumM(m, offset, left, right, bottom, top, near, far);
    }

    public static boolean invertM(float[] mInv, int mInvOffset, float[] m, int mOffset) {
        return android.opengl.Matrix.invertM(mInv, mInvOffset, m, mOffset);
    }

    public static void lookAt(float[] rm, int rmOffset, float eyeX, float eyeY, float eyeZ, float centerX,
            float centerY, float centerZ, float upX, float upY, float upZ) {
        android.opengl.Matrix.setLookAtM(rm, rmOffset, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
    }

    public static void orthoM(float[] m, int mOffset, float left, float right, float bottom, float top, float near,
            float far) {
        android.opengl.Matrix.orthoM(m, mOffset, left, right, bottom, top, near, far);
    }

    /** out[o..o+2] = (M * (v[i], v[i+1], v[i+2], 1)).xyz / w */
    private void project3(float[] v, int i, float[] out, int o) {
        float x = v[i], y = v[i + 1], z = v[i + 2];
        float w = m[3] * x + m[7] * y + m[11] * z + m[15];
        float rx = m[0] * x + m[4] * y + m[8] * z + m[12];
        float ry = m[1] * x + m[5] * y + m[9] * z + m[13];
        float rz = m[2] * x + m[6] * y + m[10] * z + m[14];
        out[o] = rx / w;
        out[o + 1] = ry / w;
        out[o + 2] = rz / w;
    }

    /** out[o..o+1] = (M * (v[i], v[i+1], 0, 1)).xy / w */
    private void project2(float[] v, int i, float[] out, int o) {
        float x = v[i], y = v[i + 1];
        float w = m[3] * x + m[7] * y + m[15];
        float rx = m[0] * x + m[4] * y + m[12];
        float ry = m[1] * x + m[5] * y + m[13];
        out[o] = rx / w;
        out[o + 1] = ry / w;
    }

    /** out = a * b (column-major); out may be a or b. */
    private static void multiply(float[] a, float[] b, float[] out) {
        float[] tmp = new float[16];
        for (int c = 0; c < 4; c++) {
            for (int r = 0; r < 4; r++) {
                tmp[c * 4 + r] = a[r] * b[c * 4] + a[4 + r] * b[c * 4 + 1]
                        + a[8 + r] * b[c * 4 + 2] + a[12 + r] * b[c * 4 + 3];
            }
        }
        System.arraycopy(tmp, 0, out, 0, 16);
    }
}
