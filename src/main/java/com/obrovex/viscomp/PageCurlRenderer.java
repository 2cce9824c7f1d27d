/*
 * Renders an OpenGL ES 2.0 page-turn animation for a GLSurfaceView. Each frame first paints the
 * resting pages as a full-screen quad. It then draws the turning page as one triangle strip: flat
 * up to a fold line, wrapped around a cylinder in NUMCELL steps of alpha, and flat again past the
 * arc. onSurfaceCreated builds four programs and records their locations, onSurfaceChanged and
 * setSinglePage derive pageWidth and arcLength, startHorizontal supplies two page bitmaps with
 * ids, and listToHorizontal supplies the touch point that places the fold. The frame method
 * returns without drawing until created and started are both set, and it uploads bitmaps only on
 * the first frame after a start, reusing a texture whose recorded id already matches.
 */
package com.obrovex.viscomp;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import androidx.annotation.NonNull;

import com.obrovex.engbook.forpublic.AlBitmap;
import com.obrovex.mainApp;
import com.obrovex.utils.MainLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Calendar;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Implements the GLSurfaceView renderer callbacks, which carry every GL call here.
 * startHorizontal, stop and the setters make no GL calls and only change fields; the started and
 * texture-loaded flags go through methods synchronized on this instance.
 */
public class PageCurlRenderer implements GLSurfaceView.Renderer {
    // Renderer members
    private static final boolean LOGENABLE = false;
    private static final String TAG = "render";
    /**
     * Touch position that drives the fold, set by listToHorizontal or listToVertical. x feeds the
     * progress value X, and y tilts the fold line between the two page edges.
     */
    private int x = 0;
    private int y = 0;
    /**
     * Pages on screen. onDrawFrameHorizontal sets any value other than 2 to 1 before indexing BEND
     * with it, and onSurfaceChanged and setSinglePage divide the width by it to get pageWidth.
     */
    private int Pages = 2;
    /**
     * Set only at the end of an onSurfaceCreated in which every shader compiled and every program
     * linked; while it is false, each frame returns before any GL call.
     */
    private volatile boolean created = false;
    /**
     * True between startHorizontal and stop. While false, frames return early and startHorizontal
     * accepts new bitmaps.
     */
    private volatile boolean started1 = false;
    /**
     * Cleared by startHorizontal and set at the end of the next drawn frame, so the texture upload
     * is attempted only on the first frame after each start.
     */
    private volatile boolean texLoaded1 = false;

    /**
     * Per-mode constants indexed by mode (0 or 1). ArcMult scales pageWidth into the arc length,
     * HeightMult is the h term of the projection that sets how much raised points grow, VertShift
     * moves raised points vertically through the projection, and Slope times the surface height
     * gives the fold tilt ct.
     */
    private static final float[] ArcMult = {0.4f, 0.7f};
    private static final float[] HeightMult = {7f, 7f};
    private static final float[] VertShift = {0f, -1f};
    private static final float[] Slope = {0f, 0.1f};
    /**
     * RGBA blend colour, written as literals into the three page fragment shaders when the class
     * initialises. Its alpha 0.4 is the weight for tinting a mirrored back face and also scales
     * the edge shading.
     */
    private static final float[] BorderColor = {0.5f, 0.5f, 0.5f, 0.4f};

    /**
     * One density unit in pixels. Each frame it is turned into texture-space border widths by
     * dividing twice its value by the surface size.
     */
    private static final float BorderWidth = 1f * mainApp.displayDensity;

    /**
     * Horizontal sign b, indexed as [Pages - 1][mode][dir ? 0 : 1]. It multiplies touch x into X
     * and scales the x column of the projection, so -1 mirrors the turning page left to right. For
     * one page only the mode matters; for two pages each mode gives opposite signs for the two
     * directions.
     */
    private static final float[][][] BEND = {{{-1, -1}, {1, 1}}, {{-1, 1}, {1, -1}}};

    /**
     * Selects the per-mode constants. It must be 0 or 1, because every mode-indexed array has two
     * entries.
     */
    private int mode = 0;
    /**
     * Turning direction from startHorizontal. It picks the BEND entry and the offsets added to X.
     */
    private boolean dir;

    /**
     * Filled with GL_MAX_TEXTURE_SIZE in onSurfaceCreated and written to the log there.
     */
    private final int[] texMaxSize = new int[1];
    /**
     * The two GL texture names. Which one serves unit 0 (sampler t1) depends on the upload branch
     * taken in onDrawFrameHorizontal.
     */
    private final int[] textures = new int[2];
    private AlBitmap bmp1, bmp2;
    /**
     * bmp1id and bmp2id hold the page ids currently uploaded into textures[0] and textures[1].
     * bmp1new and bmp2new hold the ids wanted for the front and back pages. clearTextureStory
     * resets the held ids to -1.
     */
    private long bmp1id = 0, bmp2id = 0, bmp1new = 1, bmp2new = 1;

    /**
     * Surface size in pixels. Both start at 1, so the divisions by width and height stay finite
     * before the first onSurfaceChanged.
     */
    private int width = 1, height = 1;
    /**
     * pageWidth is the surface width divided by Pages and is the x range of the page strip.
     * arcLength is ArcMult[mode] times pageWidth: the flat length of page that the curl wraps
     * around its cylinder.
     */
    private double pageWidth;
    private double arcLength;

    /**
     * Sizes the vertex buffer for the curl. A strip has two start vertices, two per boundary for
     * at most NUMCELL + 1 boundaries, and at most four more at the page edge, so 2 * 65 + 6 = 136
     * vertices bound the buffer.
     */
    private static final int NUMCELL = 64, numVertices = 2 * (NUMCELL + 1) + 6;

    /**
     * Program0 draws the resting pages. Program1 draws a single turning page with a mirrored back,
     * Program1c a single page with a solid back colour, and Program2 the turning page of a
     * two-page spread with the second texture on its back. The fields below hold their attribute
     * and uniform locations.
     */
    private int Program0, Program1, Program1c, Program2;
    private int Program0_aPos, Program0_scrSize;
    private int Program1_aPos2D, Program1_aPos3D, Program1_MP, Program1_MT, Program1_Size;
    private int Program1c_aPos2D, Program1c_aPos3D, Program1c_MP, Program1c_MT, Program1c_Size, Program1c_BackColor;
    private int Program2_aPos2D, Program2_aPos3D, Program2_MP, Program2_MT, Program2_Size;
    /**
     * Last glGetError result from the location lookups in onSurfaceCreated.
     */
    private int retCode = 0;

    // Each vertex holds 6 floats: the 2D position with the cell index, then the 3D position
    private final FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(4 * numVertices * 6).order(ByteOrder.nativeOrder()).asFloatBuffer();

    /**
     * Vertex shader shared by the three page programs. a2 carries the flat page position and the
     * cell index, and a3 the curled 3D position, whose w defaults to 1. The shade weight a rises
     * linearly from 0 at cell 0 to 0.25 at cell 32 and falls back to 0 at cell 64. tc.xy and tc.z
     * come from MT, and tc.w carries the 3D z so fragments can tell which points are raised.
     */
    private static final String VertexShaderPage =
            "precision highp float;" +
                    "attribute vec3 a2;" +
                    "attribute vec4 a3;" +
                    "uniform mat4 MP;" +
                    "uniform mat3 MT;" +
                    "varying mediump vec4 tc;" +
                    "varying mediump float a;" +
                    "void main(){" +
                    "a=max(0.25-abs(0.25-a2.z/128.0),0.0);\n" +
                    "tc=vec4(MT*vec3(a2.xy,1.0),a3.z);" +
                    "gl_Position=MP*a3;" +
                    "}";

    /**
     * Front faces sample t1, and back faces show the same texel mixed 40% toward the border
     * colour. Both are then blended toward the border colour by the shade a. Fragments raised
     * above z = 10 also shade toward the border within s.z of the left or right edge and s.w of
     * the top or bottom, reaching bc.a at the edge itself; halfway into the band the weight is
     * 0.2.
     */
    private static final String FragmentShader1 =
            "precision mediump float;" +
                    "uniform sampler2D t1;" +
                    "uniform vec4 s;\n" +
                    "varying mediump vec4 tc;" +
                    "varying mediump float a;" +
                    "void main(){" +
                    "vec4 bc=vec4(" + BorderColor[0] + "," + BorderColor[1] + "," + BorderColor[2] + "," + BorderColor[3] + ");" +
                    "vec4 c;" +
                    "if(gl_FrontFacing){" +
                    "c=texture2D(t1,tc.xy);" +
                    "}else{" +
                    "c=vec4(mix(texture2D(t1,tc.xy).rgb,bc.rgb,bc.a),1.0);" +
                    "}" +
                    "c=vec4(mix(c.rgb,bc.rgb,a),1.0);" +
                    "if(tc.w>10.0){" +
                    "float b=max(max(s.z-s.x+tc.x,max(s.z-tc.x,0.0))/s.z,max(s.w-s.y+tc.y,max(s.w-tc.y,0.0))/s.w)*bc.a;" +
                    "gl_FragColor=vec4(mix(c.rgb,bc.rgb,b),1.0);" +
                    "}else{" +
                    "gl_FragColor=c;" +
                    "}}";

    /**
     * Differs from FragmentShader1 only on back faces. These sample t2 at tc.zy, whose x is
     * mirrored by MT, so the reverse of the turning page shows the second texture.
     */
    private static final String FragmentShader2 =
            "precision mediump float;" +
                    "uniform sampler2D t1;" +
                    "uniform sampler2D t2;" +
                    "uniform vec4 s;" +
                    "varying mediump vec4 tc;" +
                    "varying mediump float a;" +
                    "void main(){" +
                    "vec4 bc=vec4(" + BorderColor[0] + "," + BorderColor[1] + "," + BorderColor[2] + "," + BorderColor[3] + ");" +
                    "vec4 c;" +
                    "if(gl_FrontFacing){" +
                    "c=texture2D(t1,tc.xy);" +
                    "}else{" +
                    "c=texture2D(t2,tc.zy);" +
                    "}" +
                    "c=vec4(mix(c.rgb,bc.rgb,a),1.0);" +
                    "if(tc.w>10.0){" +
                    "float b=max(max(s.z-s.x+tc.x,max(s.z-tc.x,0.0))/s.z,max(s.w-s.y+tc.y,max(s.w-tc.y,0.0))/s.w)*bc.a;" +
                    "gl_FragColor=vec4(mix(c.rgb,bc.rgb,b),1.0);" +
                    "}else{" +
                    "gl_FragColor=c;" +
                    "}}";

    /**
     * Back faces take the solid colour uniform b instead of a texel. The float b declared inside
     * the edge branch hides that uniform only within its own block.
     */
    private static final String FragmentShader1c =
            "precision mediump float;" +
                    "uniform sampler2D t1;" +
                    "uniform vec4 s;" +
                    "uniform vec4 b;" +
                    "varying mediump vec4 tc;" +
                    "varying mediump float a;" +
                    "void main(){" +
                    "vec4 bc=vec4(" + BorderColor[0] + "," + BorderColor[1] + "," + BorderColor[2] + "," + BorderColor[3] + ");" +
                    "vec4 c;" +
                    "if(gl_FrontFacing){" +
                    "c=texture2D(t1,tc.xy);" +
                    "}else{" +
                    "c=b;" +
                    "}" +
                    "c=vec4(mix(c.rgb,bc.rgb,a),1.0);" +
                    "if(tc.w>10.0){" +
                    "float b=max(max(s.z-s.x+tc.x,max(s.z-tc.x,0.0))/s.z,max(s.w-s.y+tc.y,max(s.w-tc.y,0.0))/s.w)*bc.a;" +
                    "gl_FragColor=vec4(mix(c.rgb,bc.rgb,b),1.0);" +
                    "}else{" +
                    "gl_FragColor=c;" +
                    "}}";

    /**
     * Draws a full-screen quad in clip space. tc maps x from -1..1 to 0..2*s.x and y from 1..-1 to
     * 0..2*s.y. Program0 sets s to half of sw and sh, so the quad covers texture coordinates
     * 0..width/bw by 0..height/bh. c is 8 at vertices with x > 0 and 0 at the others.
     */
    private static final String VertexShaderBack =
            "precision highp float;" +
                    "attribute vec2 a;" +
                    "uniform vec2 s;" +
                    "varying mediump float c;" +
                    "varying mediump vec2 tc;" +
                    "void main(){" +
                    "c=(a.x>0.0)?8.0:0.0;" +
                    "tc=vec2((1.0+a.x)*s.x,(1.0-a.y)*s.y);" +
                    "gl_Position=vec4(a.x,a.y,0.0,1.0);" +
                    "}";

    /**
     * The interpolated c is 0 only inside triangles whose vertices all have x <= 0; those
     * fragments sample t1 and the rest sample t2. The two-page quad therefore splits the textures
     * at x = 0. In the single-page quad c rises across the whole area, so almost everything reads
     * t2.
     */
    private static final String FragmentShaderBack =
            "precision mediump float;" +
                    "uniform sampler2D t1;" +
                    "uniform sampler2D t2;" +
                    "varying mediump float c;" +
                    "varying vec2 tc;" +
                    "void main(){" +
                    "if(c>0.0){" +
                    "gl_FragColor=texture2D(t2,tc);" +
                    "}else{" +
                    "gl_FragColor=texture2D(t1,tc);" +
                    "}}";

    // Privates
    private static final double alpha = Math.PI / 65;
    /**
     * cosA and sinA belong to alpha = PI/65, the angle each curl cell turns. 64 cells add up to
     * 64*PI/65, just short of a half turn, and 65 cells make a half turn.
     */
    private static final double cosA = Math.cos(alpha);
    private static final double sinA = Math.sin(alpha);
    private final double[] rotateMatrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, cosA, 0, 0, 0, 0, 1};
    /**
     * Two 4x4 matrices used as a double buffer: row-major, with row vectors and the translation in
     * elements 12 to 14. actualMatrix indexes the current one. multMM reads the current matrix and
     * writes the other, so it never overwrites its own input and allocates nothing.
     */
    private final double[][] currentMatrix = new double[2][16];
    private int actualMatrix = 0;

    /**
     * Replaces the current matrix with v times the current matrix, so v's transform is applied to
     * points before everything accumulated so far. Both matrices are treated as affine: the fourth
     * column is forced to 0, 0, 0, 1, and v[3], v[7], v[11] and v[15] are not read. The first line
     * keeps the index at 0 or 1.
     */
    private void multMM(@NonNull double[] v) {
        actualMatrix &= 1;
        final double[] m = currentMatrix[actualMatrix];
        actualMatrix ^= 1;
        final double[] dest = currentMatrix[actualMatrix];

        dest[0]  = v[0] * m[ 0] + v[1] * m[ 4] + v[ 2] * m[ 8];
        dest[1]  = v[0] * m[ 1] + v[1] * m[ 5] + v[ 2] * m[ 9];
        dest[2]  = v[0] * m[ 2] + v[1] * m[ 6] + v[ 2] * m[10];
        dest[3]  = 0;

        dest[4]  = v[4] * m[ 0] + v[5] * m[ 4] + v[ 6] * m[ 8];
        dest[5]  = v[4] * m[ 1] + v[5] * m[ 5] + v[ 6] * m[ 9];
        dest[6]  = v[4] * m[ 2] + v[5] * m[ 6] + v[ 6] * m[10];
        dest[7]  = 0;

        dest[8]  = v[8] * m[ 0] + v[9] * m[ 4] + v[10] * m[ 8];
        dest[9]  = v[8] * m[ 1] + v[9] * m[ 5] + v[10] * m[ 9];
        dest[10] = v[8] * m[ 2] + v[9] * m[ 6] + v[10] * m[10];
        dest[11] = 0;

        dest[12] = v[12] * m[ 0] + v[13] * m[ 4] + v[14] * m[ 8] + m[12];
        dest[13] = v[12] * m[ 1] + v[13] * m[ 5] + v[14] * m[ 9] + m[13];
        dest[14] = v[12] * m[ 2] + v[13] * m[ 6] + v[14] * m[10] + m[14];
        dest[15] = 1;
    }

    /**
     * Transforms the point (x, y, 0) by the current matrix into v[0..2]. Elements 8 to 10 are
     * skipped because the input z is always 0.
     */
    private void multMV(@NonNull double[] v, final double x, final double y) {
        double[] m = currentMatrix[actualMatrix];
        v[0] = x * m[0] + y * m[4] + m[12];
        v[1] = x * m[1] + y * m[5] + m[13];
        v[2] = x * m[2] + y * m[6] + m[14];
    }

    /**
     * Appends the GL error code to the message and logs only when that code is non-zero, so
     * successful calls produce no output.
     */
    private void log(String s, int err) {
        log(s + err, err != 0);
    }

    /**
     * Forwards to MainLog only when show is true. Calls that pass 0 or false log nothing.
     */
    private void log(String s, boolean show) {
        if (show)
            MainLog.logMessage(TAG, s, show);
    }

    /**
     * Appends one six-float vertex: the flat page x and y with cell index l, then the same point
     * transformed by the current curl matrix. Each call advances the buffer position by six, so a
     * new strip must first reset the position.
     */
    private void addVertex(double x, double y, float l) {
        double[] res = new double[3];
        multMV(res, x, y);
        vertexBuffer.put((float) x);
        vertexBuffer.put((float) y);
        vertexBuffer.put(l);
        vertexBuffer.put((float) res[0]);
        vertexBuffer.put((float) res[1]);
        vertexBuffer.put((float) res[2]);
    }

    /**
     * These setters and getStarted share this instance's monitor. Fields that startHorizontal
     * writes before setStarted are therefore visible to a thread that later sees true from
     * getStarted.
     */
    private synchronized void clrStarted() {
        started1 = false;
    }
    private synchronized void setStarted() {
        started1 = true;
    }

    private synchronized void clrTexLoaded() { texLoaded1 = false; }
    private synchronized void setTexLoaded() {
        texLoaded1 = true;
    }

    /**
     * Adds the two strip vertices where one cell boundary, parallel to the fold, meets the page
     * edges at yd and yu, and then, if p is set, advances the curl by one cell. xd is clamped to
     * 0. When xu passes pageWidth, the second vertex moves along the same line to x = pageWidth:
     * xd = 400, yd = -400, xu = 600, yu = 400 with pageWidth 500 gives the point (500, 0).
     */
    private void addVertices(double xd, double yd, double xu, double yu, boolean p, float l) {
        if (xd < 0) xd = 0;
        addVertex(xd, yd, l);
        if (xu > pageWidth) {
            addVertex(pageWidth, yd + (yu - yd) / (xu - xd) * (pageWidth - xd), l);
        } else {
            addVertex(xu, yu, l);
        }
        // Composes a rotation by alpha about this boundary line. unshift translates by (-xd, yu),
        // which moves (xd, yd) to the origin because callers always pass yu = -yd. rotc turns the
        // direction (nx, ny) onto the y axis, rotb turns by alpha about y, rota turns back, and
        // shift moves back. Because multMM prepends, each later boundary receives this step on top
        // of all the earlier ones.
        if (p) {
            // Rotate around an axis
            double k = 1.0d * height * height;
            // (nx, ny) is the unit direction of the boundary, oriented so that ny is positive. k
            // is height squared because the boundary always spans the full height. Example: xd =
            // 100, xu = 160, height = 80 gives nt = 100, nx = 0.6, ny = 0.8.
            double nt = (yd > yu) ? xd - xu : xu - xd;
            nt = Math.sqrt(nt * nt + k);
            double nx = (yd > yu) ? (xd - xu) / nt : (xu - xd) / nt;
            double ny = (yd > yu) ? (1.0d * height) / nt : (1.0d * height) / nt;

            double[] shift = new double[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, xd, yd, 0, 1};
            double[] rota = new double[]{ny, -nx, 0, 0, nx, ny, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
            double[] rotb = new double[]{cosA, 0, sinA, 0, 0, 1, 0, 0, -sinA, 0, cosA, 0, 0, 0, 0, 1};
            double[] rotc = new double[]{ny, nx, 0, 0, -nx, ny, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
            double[] unshift = new double[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, -xd, yu, 0, 1};
            multMM(shift);
            multMM(rota);
            multMM(rotb);
            multMM(rotc);
            multMM(unshift);
        }
    }

    /**
     * Logs and draws nothing; onDrawFrame calls the horizontal path instead.
     */
    public void onDrawFrameVertical(GL10 gl) {
        log("onDrawFrameV", 0);
    }

    /**
     * Draws one frame in three steps. First it uploads changed page bitmaps on the first frame
     * after a start. Then Program0 paints the resting pages. Last, it builds and draws the curled
     * page strip with Program2 for a spread, or Program1 or Program1c for a single page. It sets
     * texLoaded at the end even when the upload threw.
     */
    private void onDrawFrameHorizontal(GL10 gl) {
        log("onDrawFrameH", 0);

        if (!created) return;
        if (!getStarted()) return;

        // Any Pages value other than 2 counts as one page, which keeps BEND[Pages - 1] in range.
        if (Pages != 2) Pages = 1;
        // b is the mirror sign, h the projection's perspective term and c its vertical shift for
        // the current mode.
        float b = BEND[Pages - 1][mode][!dir ? 1 : 0];
        float h = HeightMult[mode];
        float c = VertShift[mode];
        // Both textures are allocated with bmp1's size, and the texture-space scale below is
        // derived from it as well.
        int bw = bmp1.width;
        int bh = bmp1.height;
        // mw and mh convert pixels to texture coordinates, and sw and sh give how much of a
        // texture the screen spans. A 1080-wide surface with a 1080-wide bitmap gives sw = 1; with
        // a 2048-wide bitmap sw is about 0.53.
        float mw = (float) 1 / (float) bw;
        float mh = (float) 1 / (float) bh;
        float sw = mw * (float) width;
        float sh = mh * (float) height;

        GLES20.glUseProgram(Program0);
        log("UseProgram0 error=", GLES20.glGetError());

        // a8 selects 16-bit RGB 565 storage for the front-page upload when either bitmap is not
        // ARGB_8888. The back-page upload decides from its own bitmap (b2) only.
        if (!getTexLoaded()) {
            try {
                boolean b1 = (bmp1.bmp.getConfig() == null || bmp1.bmp.getConfig() != Bitmap.Config.ARGB_8888);
                boolean b2 = (bmp2.bmp.getConfig() == null || bmp2.bmp.getConfig() != Bitmap.Config.ARGB_8888);
                boolean a8 = b1 || b2;

                long s = System.nanoTime();
                // Normal case: neither wanted page already sits in the opposite texture. Each
                // texture keeps its slot and is reloaded only if its id changed, and afterwards
                // textures[0] serves unit 0 (t1) and textures[1] unit 1 (t2).
                if (bmp1new != bmp2id && bmp2new != bmp1id) {
                    if (bmp1new != bmp1id) {
                        bmp1id = bmp1new;
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                        log("ActiveTexture 0, error=", GLES20.glGetError());
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
                        log("BindTexture 0, error=", GLES20.glGetError());

                        int InternalFormat = a8 ? GLES20.GL_RGB : GLES20.GL_RGBA;
                        int Format = a8 ? GLES20.GL_RGB : GLES20.GL_RGBA;
                        int Type = a8 ? GLES20.GL_UNSIGNED_SHORT_5_6_5 : GLES20.GL_UNSIGNED_BYTE;

                        // glTexImage2D with null data allocates bw by bh storage in the chosen
                        // format, and GLUtils.texSubImage2D then copies the bitmap into it
                        // starting at the origin.
                        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, InternalFormat, bw, bh, 0, Format, Type, null);
                        log("glTexImage width=" + bw + ", height=" + bh + ", error=", GLES20.glGetError());
                        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bmp1.bmp);
                        log("texSubImage width=" + bmp1.width + ", height=" + bmp1.height + ", error=", GLES20.glGetError());

                        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                        log("ActiveTexture 1, error=", GLES20.glGetError());
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
                        log("BindTexture 1, error=", GLES20.glGetError());
                    }
                    if (bmp2new != bmp2id) {
                        bmp2id = bmp2new;
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                        log("ActiveTexture 1, error=", GLES20.glGetError());
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
                        log("BindTexture 1, error=", GLES20.glGetError());

                        int InternalFormat = b2 ? GLES20.GL_RGB : GLES20.GL_RGBA;
                        int Format = b2 ? GLES20.GL_RGB : GLES20.GL_RGBA;
                        int Type = b2 ? GLES20.GL_UNSIGNED_SHORT_5_6_5 : GLES20.GL_UNSIGNED_BYTE;

                        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, InternalFormat, bw, bh, 0, Format, Type, null);
                        log("glTexImage width=" + bw + ", height=" + bh + ", error=", GLES20.glGetError());
                        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bmp2.bmp);
                        log("texSubImage width=" + bmp2.width + ", height=" + bmp2.height + ", error=", GLES20.glGetError());

                        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                        log("ActiveTexture 0, error=", GLES20.glGetError());
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
                        log("BindTexture 0, error=", GLES20.glGetError());
                    }
                    // Binds both units explicitly on every upload frame, because the other branch
                    // leaves them crossed.
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
                } else {
                    // Texture slots are swapped: the first page goes to textures[1], the second to textures[0]
                    if (bmp1new != bmp2id) {
                        // bmp2id now records that textures[1] holds the front page.
                        bmp2id = bmp1new;
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                        log("ActiveTexture 0, error=", GLES20.glGetError());
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
                        log("BindTexture 1, error=", GLES20.glGetError());

                        int InternalFormat = a8 ? GLES20.GL_RGB : GLES20.GL_RGBA;
                        int Format = a8 ? GLES20.GL_RGB : GLES20.GL_RGBA;
                        int Type = a8 ? GLES20.GL_UNSIGNED_SHORT_5_6_5 : GLES20.GL_UNSIGNED_BYTE;

                        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, InternalFormat, bw, bh, 0, Format, Type, null);
                        log("glTexImage width=" + bw + ", height=" + bh + ", error=", GLES20.glGetError());
                        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bmp1.bmp);
                        log("texSubImage width=" + bmp1.width + ", height=" + bmp1.height + ", error=", GLES20.glGetError());

                        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                        log("ActiveTexture 1, error=", GLES20.glGetError());
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
                        log("BindTexture 0, error=", GLES20.glGetError());
                    }
                    // Worked case: textures[0] holds id 5 and textures[1] holds id 6, and the new
                    // front and back ids are 6 and 7. Id 6 is already in textures[1], so it is not
                    // uploaded. Id 7 goes into textures[0] and bmp1id becomes 7. The binding then
                    // puts id 6 on t1 and id 7 on t2.
                    if (bmp2new != bmp1id) {
                        bmp1id = bmp2new;
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                        log("ActiveTexture 1, error=", GLES20.glGetError());
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
                        log("BindTexture 0, error=", GLES20.glGetError());

                        int InternalFormat = b2 ? GLES20.GL_RGB : GLES20.GL_RGBA;
                        int Format = b2 ? GLES20.GL_RGB : GLES20.GL_RGBA;
                        int Type = b2 ? GLES20.GL_UNSIGNED_SHORT_5_6_5 : GLES20.GL_UNSIGNED_BYTE;

                        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, InternalFormat, bw, bh, 0, Format, Type, null);
                        log("glTexImage width=" + bw + ", height=" + bh + ", error=", GLES20.glGetError());
                        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bmp2.bmp);
                        log("texSubImage width=" + bmp2.width + ", height=" + bmp2.height + ", error=", GLES20.glGetError());

                        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                        log("ActiveTexture 0, error=", GLES20.glGetError());
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
                        log("BindTexture 1, error=", GLES20.glGetError());
                    }
                    // Crossed binding: textures[1], which holds the front page, serves t1 on unit
                    // 0, and textures[0] serves t2 on unit 1.
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
                }
                long loadedTime = System.nanoTime();
                log("time textures loaded at " + ((double) (loadedTime - s)) / 1000000 + "ms", 0);
            } catch (Exception e) {
                // Upload failures are only printed. The frame still draws with whatever the
                // textures held, and texLoaded is still set below, so no new upload is attempted
                // before the next start.
                e.printStackTrace();
            }
        }

        long time = System.nanoTime();
        // Program0's s is half of sw and sh because its vertex shader multiplies by 1 + a.x, which
        // reaches 2 at the right edge.
        GLES20.glUniform2f(Program0_scrSize, sw * 0.5f, sh * 0.5f);
        log("set Program0_scrSize error=", GLES20.glGetError());
        vertexBuffer.position(0);
        // The resting pages are drawn as a strip: 4 vertices for one page, or 6 for two pages
        // split at x = 0 so each half reads its own texture. The floats go at the start of the
        // shared vertexBuffer with an 8-byte stride. The page strip overwrites them after
        // glDrawArrays has read this client-side array.
        int nVt = 2 + Pages * 2;
        if (Pages == 1) {
            vertexBuffer.put(new float[]{-1, -1, -1, 1, 1, -1, 1, 1});
        } else {
            vertexBuffer.put(new float[]{-1, -1, -1, 1, 0, -1, 0, 1, 1, -1, 1, 1});
        }
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(Program0_aPos, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        log("set VertexAttribPointer aPos, error=", GLES20.glGetError());
        GLES20.glEnableVertexAttribArray(Program0_aPos);
        log("EnableVertexAttribArray aPos, error=", GLES20.glGetError());
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, nVt);
        log("DrawArrays error=", GLES20.glGetError());

        GLES20.glEnable(GLES20.GL_FRONT_FACE);
        // cellWidth is the flat length each curl step uses up. ct is the fold tilt; for example,
        // mode 1 on an 800-pixel-high surface gives 0.1 * 800 = 80.
        double cellWidth = arcLength / NUMCELL;
        float sl = Slope[mode];
        float ct = sl * height;
        int attribPos3D, attribPos2D;
        double X = 0.0;
        // Single page: Program1 is used when setUseMirrorBackPage received -1, and Program1c with
        // the stored back colour otherwise.
        if (Pages == 1) {
            if (onePageBacksideSwitch) {
                GLES20.glUseProgram(Program1);
                attribPos2D = Program1_aPos2D;
                attribPos3D = Program1_aPos3D;
                // Column-major projection: clip x = 2*b*h*X/width - h, clip y = 2*h*Y/height -
                // 2*c*Z/width, clip w = h - 2*Z/width. A flat point (Z = 0) with b = 1 therefore
                // lands at 2*X/width - 1 in NDC, while raised points divide by a smaller w and
                // grow. With h = 7, width = 1000 and Z = 350, w is 6.3, an enlargement of about
                // 11%.
                GLES20.glUniformMatrix4fv(Program1_MP, 1, false,
                        new float[]{2f * b * h / (float) width, 0, 0, 0, 0, 2f * h / (float) height, 0, 0, 0, c * (float) -2 / (float) width, 0, -2f / (float) width, -h, 0, 0, h}, 0);
                log("set Progtam1_MP, error=", GLES20.glGetError());
                // Column-major texture transform: tc.x = X/bw and tc.y = sh/2 - Y/bh, so Y from
                // -height/2 to height/2 maps tc.y from sh down to 0. tc.z is 0 because this back
                // face samples no second texture.
                GLES20.glUniformMatrix3fv(Program1_MT, 1, false,
                        new float[]{mw, 0, 0, 0, -mh, 0, 0, sh * 0.5f, 0}, 0);
                log("set Program1_MT, error=", GLES20.glGetError());
                // s packs the texture extents sw and sh with the border widths 2*BorderWidth/width
                // and 2*BorderWidth/height, which the fragment shader uses for edge shading.
                GLES20.glUniform4f(Program1_Size, sw, sh, BorderWidth * 2 / (float) width, BorderWidth * 2 / (float) height);
                log("set Program1_Size, error=", GLES20.glGetError());
            } else {
                GLES20.glUseProgram(Program1c);
                log("UseProgram1c error=", GLES20.glGetError());
                attribPos2D = Program1c_aPos2D;
                attribPos3D = Program1c_aPos3D;
                GLES20.glUniformMatrix4fv(Program1c_MP, 1, false,
                        new float[]{2f * b * h / (float) width, 0, 0, 0, 0, 2f * h / (float) height, 0, 0, 0, c * (float) -2 / (float) width, 0, -2f / (float) width, -h, 0, 0, h}, 0);
                log("set Progtam1c_MP, error=", GLES20.glGetError());
                GLES20.glUniformMatrix3fv(Program1c_MT, 1, false,
                        new float[]{mw, 0, 0, 0, -mh, 0, 0, sh * 0.5f, 0}, 0);
                log("set Program1_MT, error=", GLES20.glGetError());
                GLES20.glUniform4f(Program1c_Size, sw, sh, BorderWidth * 2 / (float) width, BorderWidth * 2 / (float) height);
                log("set Program1c_Size, error=", GLES20.glGetError());
                // Only red, green and blue come from setUseMirrorBackPage; the fourth component
                // stays at its initial 1.
                GLES20.glUniform4f(Program1c_BackColor, onePageBacksideColor[0], onePageBacksideColor[1], onePageBacksideColor[2], onePageBacksideColor[3]);
            }
            // X is the fold progress derived from touch x. Its sign follows b, and its offset
            // depends on mode and direction; for example, mode 1 with dir true and x = 0 gives X =
            // 1.
            if (mode == 1) {
                X = (double) b * x / (double) width + (dir ? 1 : 0.25);
            } else {
                X = (double) b * x / (double) width + (dir ? -0.15 : 0.5);
            }
        } else {
            GLES20.glUseProgram(Program2);
            log("UseProgram2 error=", GLES20.glGetError());
            attribPos2D = Program2_aPos2D;
            attribPos3D = Program2_aPos3D;
            // Same projection as the single page but with a clip x offset of 0. Flat X from 0 to
            // pageWidth (half the width) therefore maps to NDC 0..1 for b = 1 or 0..-1 for b = -1,
            // placing the turning page over one half of the spread.
            GLES20.glUniformMatrix4fv(Program2_MP, 1, false,
                    new float[]{2f * b * h / (float) width, 0, 0, 0, 0, 2f * h / (float) height, 0, 0, 0, c * (float) -2 / (float) width, 0, -2f / (float) width, 0, 0, 0, h}, 0);
            log("set Program2_MP, error=", GLES20.glGetError());
            // tc.x = X/bw + sw/2 samples the right half of t1 on the front. tc.z = sw/2 - X/bw
            // mirrors the same x into the left half of t2 for the back. So X = 0 reads both
            // textures at sw/2, and X = pageWidth reads t1 at sw and t2 at 0.
            GLES20.glUniformMatrix3fv(Program2_MT, 1, false,
                    new float[]{mw, 0, -mw, 0, -mh, 0, sw * 0.5f, sh * 0.5f, sw * 0.5f}, 0);
            log("set Program2_MT, error=", GLES20.glGetError());
            GLES20.glUniform4f(Program2_Size, sw, sh, BorderWidth * 2 / (float) width, BorderWidth * 2 / (float) height);
            log("set Program2_Size, error=", GLES20.glGetError());
            X = (double) b * x / (double) width + ((mode == 1) ? 1 : 0);
        }
        // Fold positions where the boundary of cell 0 meets each horizontal page edge, scaled by
        // X. With no tilt, X = 0 gives -arcLength and X = 1 gives pageWidth. Touch y and ct tilt
        // the line in opposite directions on the two edges. Example: pageWidth 500, arcLength 350,
        // ct 80, y 0, X 0.5 gives yu = 35 and yd = 115.
        double yu = arcLength + pageWidth - ct + y;
        yu = yu * X - arcLength;
        double yd = arcLength + pageWidth + ct - y;
        yd = yd * X - arcLength;
        // Clamping at -arcLength limits nCell0 to 65. If both positions are clamped, nCell0 = 1 +
        // 64 = 65, the loop below runs zero times, and the closing vertices are rotated by 65 *
        // alpha = PI about the y axis, so the page lies mirrored out to x = -pageWidth.
        if (yu < -arcLength) yu = -arcLength;
        if (yd < -arcLength) yd = -arcLength;
        log("Xd=" + yu + ", Xu=" + yd, 0);
        vertexBuffer.position(0);
        double yl, yh, Xd, Xu;
        // Xd and Xu become the smaller and larger fold position, lying on edges yl and yh.
        // Swapping yl and yh reverses the order within every vertex pair of the strip. glFrontFace
        // is set to CW or CCW to match, and that setting decides which side the fragment shaders
        // treat as the front.
        if (yu < yd) {
            GLES20.glFrontFace(GLES20.GL_CW);
            yh = height / 2.0;
            yl = -yh;
            Xd = yu;
            Xu = yd;
        } else {
            GLES20.glFrontFace(GLES20.GL_CCW);
            yh = height / 2.0;
            yl = -yh;
            Xd = yd;
            Xu = yu;
            double v = yl;
            yl = yh;
            yh = v;
        }
        // nCell0 skips boundaries that still lie left of about x = 0 on the yh edge; Xu = -100
        // with cellWidth 3.125 gives 1 + 32 = 33. nCell1 stops once the yl boundary passes
        // pageWidth and is capped at NUMCELL.
        int nCell0 = (int) (1 - Xu / cellWidth);
        if (nCell0 < 0) nCell0 = 0;
        int nCell1 = (int) ((pageWidth - Xd) / cellWidth);
        if (nCell1 > NUMCELL) nCell1 = NUMCELL;
        // The curl of the skipped cells is applied up front as one rotation by nCell0 * alpha
        // about the y axis, written into every element of the current matrix. This also discards
        // whatever matrix the previous frame left behind.
        double cellAngle = alpha * nCell0;
        double sina = Math.sin(cellAngle);
        double cosa = Math.cos(cellAngle);
        int m = 2;
        actualMatrix &= 1;
        double[] v = currentMatrix[actualMatrix];
        v[10] = cosa; v[0] = cosa; v[2] = sina; v[8] = -sina;
        v[15] = 1; v[5] = 1; v[14] = 0; v[13] = 0; v[12] = 0; v[11] = 0; v[9] = 0; v[7] = 0; v[6] = 0; v[4] = 0; v[3] = 0; v[1] = 0;

        // The first two strip vertices are the page's x = 0 edge at yl and yh, unrotated. Each is
        // written as 2D x, y with cell 0, followed by the identical 3D x, y with z = 0. m counts
        // the vertices for glDrawArrays.
        vertexBuffer.put((float) 0); vertexBuffer.put((float) yl); vertexBuffer.put((float) 0);
        vertexBuffer.put((float) 0); vertexBuffer.put((float) yl); vertexBuffer.put((float) 0);
        vertexBuffer.put((float) 0); vertexBuffer.put((float) yh); vertexBuffer.put((float) 0);
        vertexBuffer.put((float) 0); vertexBuffer.put((float) yh); vertexBuffer.put((float) 0);

        boolean p = true;
        // Adds one vertex pair per boundary: boundary n is the fold line shifted right by
        // n*cellWidth and is placed with n rotation steps. The first time its yh point passes
        // pageWidth, an extra pair is inserted without an added step: its yl point lies half a
        // cell back and its yh point on the corner (pageWidth, yh), so the strip reaches that
        // corner. After that, p stays false.
        for (int n = nCell0; n <= nCell1; n++) {
            double dX = n * cellWidth;
            double XLi = Xd + dX;
            double XUi = Xu + dX;
            if (p && XUi > pageWidth) {
                p = false;
                addVertices(XLi - cellWidth / 2, yl, pageWidth, yh, false, n);
                m += 2;
            }
            addVertices(XLi, yl, XUi, yh, true, n);
            m += 2;
        }
        // The closing vertices at x = pageWidth carry the full accumulated rotation and lay out
        // the flat part of the page beyond the arc. The corner at yh is added here only if the
        // loop never inserted it, so m ends at most at 2 + 130 + 2 + 1 = 135.
        addVertex(pageWidth, yl, nCell1);
        m += 1;
        if (p) {
            addVertex(pageWidth, yh, nCell1);
            m += 1;
        }

        // Both attributes read the same interleaved 24-byte vertices: a2 starts at float 0 (x, y,
        // cell) and a3 at float 3 (3D x, y, z).
        GLES20.glVertexAttribPointer(attribPos2D, 3, GLES20.GL_FLOAT, false, 24, vertexBuffer.position(0));
        log("set VertexAttribPointer aPos2D, error=", GLES20.glGetError());
        GLES20.glEnableVertexAttribArray(attribPos2D);
        log("EnableVertexAttribArray aPos2D, error=", GLES20.glGetError());
        GLES20.glVertexAttribPointer(attribPos3D, 3, GLES20.GL_FLOAT, false, 24, vertexBuffer.position(3));
        log("set VertexAttribPointer aPos3D, error=", GLES20.glGetError());
        GLES20.glEnableVertexAttribArray(attribPos3D);
        log("EnableVertexAttribArray aPos3D, error=", GLES20.glGetError());
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, m);
        log("DrawArrays error=", GLES20.glGetError());

        // Marks the textures as handled for this start; the next upload waits until
        // startHorizontal clears the flag.
        setTexLoaded();
        time = System.nanoTime() - time;
        log("Vertex: " + m + ", time=" + (((double) time) / 1000000) + "ms", 0);
    }

    /**
     * Rounds n up to a power of two by counting halvings that round up. For example, 5 -> 3 -> 2
     * -> 1 takes three steps and returns 8, and 4 -> 2 -> 1 takes two steps and returns 4. Any n
     * of 1 or less returns 1.
     */
    private int pot(int n) {
        int ret = 1, s = 0;
        while (n > 1) {
            n = (n + 1) >> 1;
            s++;
        }
        while (s > 0) {
            ret *= 2;
            s--;
        }
        return ret;
    }

    /**
     * GLSurfaceView calls this for each frame, and it always takes the horizontal path.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        log("onDrawFrame", 0);
        onDrawFrameHorizontal(gl);
    }

    /**
     * Runs on every resize. It forgets which pages the textures hold, so the next upload reloads
     * both unless a requested id is -1. It then derives pageWidth and arcLength from the new width
     * and the current Pages and mode; 1000 pixels, two pages and mode 0 give 500 and 200.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        clearTextureStory();

        GLES20.glViewport(0, 0, w, h);
        width = w;
        height = h;
        pageWidth = (double) w / Pages;
        arcLength = pageWidth * ArcMult[mode];
        log("onSurfaceChange(" + w + ", " + h + ")", 0);
    }

    /**
     * Compiles and links four programs in order: background, mirrored single page, coloured single
     * page, then spread. All page programs share VertexShaderPage. The first compile or link
     * failure logs the info log, deletes every shader and program, zeroes the program handles and
     * returns before created is set. On success it configures both textures, binds each sampler to
     * its unit and records all locations.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        log("onSurfaceCreated started", 0);
        long ts = Calendar.getInstance().getTimeInMillis();
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, texMaxSize, 0);
        log("texMaxSize=" + texMaxSize[0], 0);
        // Texture allocation
        GLES20.glGenTextures(2, textures, 0);
        GLES20.glClearColor(1f, 0f, 0f, 1.0f);
        int status[] = new int[1];
        int VertexShaderBackID = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        int FragmentShaderBackID = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        int VertexShader1ID = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        int FragmentShader1ID = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        int FragmentShader1cID = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        int FragmentShader2ID = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        Program0 = GLES20.glCreateProgram();
        Program1 = GLES20.glCreateProgram();
        Program1c = GLES20.glCreateProgram();
        Program2 = GLES20.glCreateProgram();
        // Vertex shader 0
        if (VertexShaderBackID != 0) {
            GLES20.glShaderSource(VertexShaderBackID, VertexShaderBack);
            GLES20.glCompileShader(VertexShaderBackID);
            // status is preset to 1, so only a reported GL_FALSE counts as a failure.
            status[0] = 1;
            GLES20.glGetShaderiv(VertexShaderBackID, GLES20.GL_COMPILE_STATUS, status, 0);
            if (status[0] == GLES20.GL_FALSE) {
                log("VertexShaderBack " + GLES20.glGetShaderInfoLog(VertexShaderBackID), true);
                GLES20.glDeleteShader(VertexShaderBackID);
                GLES20.glDeleteShader(FragmentShaderBackID);
                GLES20.glDeleteShader(VertexShader1ID);
                GLES20.glDeleteShader(FragmentShader1ID);
                GLES20.glDeleteShader(FragmentShader1cID);
                GLES20.glDeleteShader(FragmentShader2ID);
                GLES20.glDeleteProgram(Program0);
                Program0 = 0;
                GLES20.glDeleteProgram(Program1);
                Program1 = 0;
                GLES20.glDeleteProgram(Program1c);
                Program1c = 0;
                GLES20.glDeleteProgram(Program2);
                Program2 = 0;
                return;
            }
        }
        // Fragment shader 0
        if (FragmentShaderBackID != 0) {
            GLES20.glShaderSource(FragmentShaderBackID, FragmentShaderBack);
            GLES20.glCompileShader(FragmentShaderBackID);
            status[0] = 1;
            GLES20.glGetShaderiv(FragmentShaderBackID, GLES20.GL_COMPILE_STATUS, status, 0);
            if (status[0] == GLES20.GL_FALSE) {
                log("FragmentShaderBack " + GLES20.glGetShaderInfoLog(FragmentShaderBackID), true);
                GLES20.glDeleteShader(VertexShaderBackID);
                GLES20.glDeleteShader(FragmentShaderBackID);
                GLES20.glDeleteShader(VertexShader1ID);
                GLES20.glDeleteShader(FragmentShader1ID);
                GLES20.glDeleteShader(FragmentShader1cID);
                GLES20.glDeleteShader(FragmentShader2ID);
                GLES20.glDeleteProgram(Program0);
                Program0 = 0;
                GLES20.glDeleteProgram(Program1);
                Program1 = 0;
                GLES20.glDeleteProgram(Program1c);
                Program1c = 0;
                GLES20.glDeleteProgram(Program2);
                Program2 = 0;
                return;
            }
        }
        // Program 0
        if (Program0 != 0) {
            // Program0 links the two background shaders; a link status of 0 in the shared status
            // array means failure.
            GLES20.glAttachShader(Program0, VertexShaderBackID);
            GLES20.glAttachShader(Program0, FragmentShaderBackID);
            GLES20.glLinkProgram(Program0);
            GLES20.glGetProgramiv(Program0, GLES20.GL_LINK_STATUS, status, 0);
            if (status[0] == 0) {
                log("Program0:\n " + GLES20.glGetProgramInfoLog(Program0), true);
                GLES20.glDeleteShader(VertexShaderBackID);
                GLES20.glDeleteShader(FragmentShaderBackID);
                GLES20.glDeleteShader(VertexShader1ID);
                GLES20.glDeleteShader(FragmentShader1ID);
                GLES20.glDeleteShader(FragmentShader1cID);
                GLES20.glDeleteShader(FragmentShader2ID);
                GLES20.glDeleteProgram(Program0);
                Program0 = 0;
                GLES20.glDeleteProgram(Program1);
                Program1 = 0;
                GLES20.glDeleteProgram(Program1c);
                Program1c = 0;
                GLES20.glDeleteProgram(Program2);
                Program2 = 0;
                return;
            }
        }
        // Vertex shader 1
        if (VertexShader1ID != 0) {
            GLES20.glShaderSource(VertexShader1ID, VertexShaderPage);
            GLES20.glCompileShader(VertexShader1ID);
            status[0] = 1;
            GLES20.glGetShaderiv(VertexShader1ID, GLES20.GL_COMPILE_STATUS, status, 0);
            if (status[0] == GLES20.GL_FALSE) {
                log("VertexShader12 " + GLES20.glGetShaderInfoLog(VertexShader1ID), true);
                GLES20.glDeleteShader(VertexShaderBackID);
                GLES20.glDeleteShader(FragmentShaderBackID);
                GLES20.glDeleteShader(VertexShader1ID);
                GLES20.glDeleteShader(FragmentShader1ID);
                GLES20.glDeleteShader(FragmentShader1cID);
                GLES20.glDeleteShader(FragmentShader2ID);
                GLES20.glDeleteProgram(Program0);
                Program0 = 0;
                GLES20.glDeleteProgram(Program1);
                Program1 = 0;
                GLES20.glDeleteProgram(Program1c);
                Program1c = 0;
                GLES20.glDeleteProgram(Program2);
                Program2 = 0;
                return;
            }
        }
        // Fragment shader 1
        if (FragmentShader1ID != 0) {
            GLES20.glShaderSource(FragmentShader1ID, FragmentShader1);
            GLES20.glCompileShader(FragmentShader1ID);
            status[0] = 1;
            GLES20.glGetShaderiv(FragmentShader1ID, GLES20.GL_COMPILE_STATUS, status, 0);
            if (status[0] == GLES20.GL_FALSE) {
                log("FragmentShader1 " + GLES20.glGetShaderInfoLog(FragmentShader1ID), true);
                GLES20.glDeleteShader(VertexShaderBackID);
                GLES20.glDeleteShader(FragmentShaderBackID);
                GLES20.glDeleteShader(VertexShader1ID);
                GLES20.glDeleteShader(FragmentShader1ID);
                GLES20.glDeleteShader(FragmentShader1cID);
                GLES20.glDeleteShader(FragmentShader2ID);
                GLES20.glDeleteProgram(Program0);
                Program0 = 0;
                GLES20.glDeleteProgram(Program1);
                Program1 = 0;
                GLES20.glDeleteProgram(Program1c);
                Program1c = 0;
                GLES20.glDeleteProgram(Program2);
                Program2 = 0;
                return;
            }
        }
        // Program 1
        if (Program1 != 0) {
            // Program1, Program1c and Program2 all attach VertexShader1ID, so that shader has to
            // compile before any of them links.
            GLES20.glAttachShader(Program1, VertexShader1ID);
            GLES20.glAttachShader(Program1, FragmentShader1ID);
            GLES20.glLinkProgram(Program1);
            GLES20.glGetProgramiv(Program1, GLES20.GL_LINK_STATUS, status, 0);
            if (status[0] == 0) {
                log("Program1:\n " + GLES20.glGetProgramInfoLog(Program1), true);
                GLES20.glDeleteShader(VertexShaderBackID);
                GLES20.glDeleteShader(FragmentShaderBackID);
                GLES20.glDeleteShader(VertexShader1ID);
                GLES20.glDeleteShader(FragmentShader1ID);
                GLES20.glDeleteShader(FragmentShader1cID);
                GLES20.glDeleteShader(FragmentShader2ID);
                GLES20.glDeleteProgram(Program0);
                Program0 = 0;
                GLES20.glDeleteProgram(Program1);
                Program1 = 0;
                GLES20.glDeleteProgram(Program1c);
                Program1c = 0;
                GLES20.glDeleteProgram(Program2);
                Program2 = 0;
                return;
            }
        }
        // Fragment shader 1c
        if (FragmentShader1cID != 0) {
            GLES20.glShaderSource(FragmentShader1cID, FragmentShader1c);
            GLES20.glCompileShader(FragmentShader1cID);
            status[0] = 1;
            GLES20.glGetShaderiv(FragmentShader1cID, GLES20.GL_COMPILE_STATUS, status, 0);
            if (status[0] == GLES20.GL_FALSE) {
                log("FragmentShader1c " + GLES20.glGetShaderInfoLog(FragmentShader1cID), true);
                GLES20.glDeleteShader(VertexShaderBackID);
                GLES20.glDeleteShader(FragmentShaderBackID);
                GLES20.glDeleteShader(VertexShader1ID);
                GLES20.glDeleteShader(FragmentShader1ID);
                GLES20.glDeleteShader(FragmentShader1cID);
                GLES20.glDeleteShader(FragmentShader2ID);
                GLES20.glDeleteProgram(Program0);
                Program0 = 0;
                GLES20.glDeleteProgram(Program1);
                Program1 = 0;
                GLES20.glDeleteProgram(Program1c);
                Program1c = 0;
                GLES20.glDeleteProgram(Program2);
                Program2 = 0;
                return;
            }
        }
        // Program 1c
        if (Program1c != 0) {
            GLES20.glAttachShader(Program1c, VertexShader1ID);
            GLES20.glAttachShader(Program1c, FragmentShader1cID);
            GLES20.glLinkProgram(Program1c);
            GLES20.glGetProgramiv(Program1c, GLES20.GL_LINK_STATUS, status, 0);
            if (status[0] == 0) {
                log("Program1c:\n " + GLES20.glGetProgramInfoLog(Program1c), true);
                GLES20.glDeleteShader(VertexShaderBackID);
                GLES20.glDeleteShader(FragmentShaderBackID);
                GLES20.glDeleteShader(VertexShader1ID);
                GLES20.glDeleteShader(FragmentShader1ID);
                GLES20.glDeleteShader(FragmentShader1cID);
                GLES20.glDeleteShader(FragmentShader2ID);
                GLES20.glDeleteProgram(Program0);
                Program0 = 0;
                GLES20.glDeleteProgram(Program1);
                Program1 = 0;
                GLES20.glDeleteProgram(Program1c);
                Program1c = 0;
                GLES20.glDeleteProgram(Program2);
                Program2 = 0;
                return;
            }
        }

        // Fragment shader 2
        if (FragmentShader2ID != 0) {
            GLES20.glShaderSource(FragmentShader2ID, FragmentShader2);
            GLES20.glCompileShader(FragmentShader2ID);
            status[0] = 1;
            GLES20.glGetShaderiv(FragmentShader2ID, GLES20.GL_COMPILE_STATUS, status, 0);
            if (status[0] == GLES20.GL_FALSE) {
                log("FragmentShader2 " + GLES20.glGetShaderInfoLog(FragmentShader2ID), true);
                GLES20.glDeleteShader(VertexShaderBackID);
                GLES20.glDeleteShader(FragmentShaderBackID);
                GLES20.glDeleteShader(VertexShader1ID);
                GLES20.glDeleteShader(FragmentShader1ID);
                GLES20.glDeleteShader(FragmentShader1cID);
                GLES20.glDeleteShader(FragmentShader2ID);
                GLES20.glDeleteProgram(Program0);
                Program0 = 0;
                GLES20.glDeleteProgram(Program1);
                Program1 = 0;
                GLES20.glDeleteProgram(Program1c);
                Program1c = 0;
                GLES20.glDeleteProgram(Program2);
                Program2 = 0;
                return;
            }
        }
        // Program 2
        if (Program2 != 0) {
            GLES20.glAttachShader(Program2, VertexShader1ID);
            GLES20.glAttachShader(Program2, FragmentShader2ID);
            GLES20.glLinkProgram(Program2);
            GLES20.glGetProgramiv(Program2, GLES20.GL_LINK_STATUS, status, 0);
            if (status[0] == 0) {
                log("Program2:\n " + GLES20.glGetProgramInfoLog(Program2), true);
                GLES20.glDeleteShader(VertexShaderBackID);
                GLES20.glDeleteShader(FragmentShaderBackID);
                GLES20.glDeleteShader(VertexShader1ID);
                GLES20.glDeleteShader(FragmentShader1ID);
                GLES20.glDeleteShader(FragmentShader1cID);
                GLES20.glDeleteShader(FragmentShader2ID);
                GLES20.glDeleteProgram(Program0);
                Program0 = 0;
                GLES20.glDeleteProgram(Program1);
                Program1 = 0;
                GLES20.glDeleteProgram(Program1c);
                Program1c = 0;
                GLES20.glDeleteProgram(Program2);
                Program2 = 0;
                return;
            }
        }
        // Frees shader compiler resources now that every shader is compiled; the linked programs
        // remain usable.
        GLES20.glReleaseShaderCompiler();
        // Program0
        GLES20.glUseProgram(Program0);
        // glUniform calls apply to the program in use, which is why each block below starts with
        // glUseProgram.
        Program0_aPos = GLES20.glGetAttribLocation(Program0, "a");
        retCode = GLES20.glGetError();
        log("Program0_aPos error=" + retCode + ", aPos=" + Program0_aPos, retCode);
        Program0_scrSize = GLES20.glGetUniformLocation(Program0, "s");
        retCode = GLES20.glGetError();
        log("Program0_scrSize error=" + retCode + ", scrSize=" + Program0_scrSize, retCode);
        int handle = GLES20.glGetUniformLocation(Program0, "t1");
        retCode = GLES20.glGetError();
        log("Program0_uTex1 error=" + retCode + ", tex1=" + handle, retCode);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        log("ActiveTexture error=", GLES20.glGetError());
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        log("Bind texture error=", GLES20.glGetError());
        // Linear filtering without mipmaps and clamp-to-edge wrapping are set once per texture
        // object here. OpenGL ES 2.0 requires both for textures whose sides are not powers of two,
        // as with bitmaps sized to the screen.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        log("TexParameter MIN_FILTER error=", GLES20.glGetError());
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        log("TexParameter MAG_FILTER error=", GLES20.glGetError());
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        log("TexParameter GL_TEXTURE_WRAP_S error=", GLES20.glGetError());
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        log("TexParameter GL_TEXTURE_WRAP_T error=", GLES20.glGetError());
        // Sampler values are stored in each program, so t1 is tied to unit 0 and t2 to unit 1 once
        // here; per frame, only the texture bound to each unit changes.
        GLES20.glUniform1i(handle, 0);
        log("set tex1 error=", GLES20.glGetError());
        handle = GLES20.glGetUniformLocation(Program0, "t2");
        retCode = GLES20.glGetError();
        log("Program0_uTex2 error=" + retCode + ", tex2=" + handle, retCode);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        log("ActiveTexture error=", GLES20.glGetError());
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
        log("Bind texture error=", GLES20.glGetError());
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        log("TexParameter MIN_FILTER error=", GLES20.glGetError());
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        log("TexParameter MAG_FILTER error=", GLES20.glGetError());
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        log("TexParameter GL_TEXTURE_WRAP_S error=", GLES20.glGetError());
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        log("TexParameter GL_TEXTURE_WRAP_T error=", GLES20.glGetError());
        GLES20.glUniform1i(handle, 1);
        log("set tex2 error=", GLES20.glGetError());
        // Program 1
        GLES20.glUseProgram(Program1);
        Program1_aPos2D = GLES20.glGetAttribLocation(Program1, "a2");
        retCode = GLES20.glGetError();
        log("Program1_aPos2D error=" + retCode + ", aPos2D=" + Program1_aPos2D, retCode);
        Program1_aPos3D = GLES20.glGetAttribLocation(Program1, "a3");
        retCode = GLES20.glGetError();
        log("Program1_aPos3D error=" + retCode + ", aPos3D=" + Program1_aPos3D, retCode);
        Program1_MP = GLES20.glGetUniformLocation(Program1, "MP");
        retCode = GLES20.glGetError();
        log("Program1_MP error=" + retCode + ", MP=" + Program1_MP, retCode);
        Program1_MT = GLES20.glGetUniformLocation(Program1, "MT");
        retCode = GLES20.glGetError();
        log("Program1_MT error=" + retCode + ", MT=" + Program1_MT, retCode);
        Program1_Size = GLES20.glGetUniformLocation(Program1, "s");
        retCode = GLES20.glGetError();
        log("Program1_Size error=" + retCode + ", Size=" + Program1_Size, retCode);
        handle = GLES20.glGetUniformLocation(Program1, "t1");
        retCode = GLES20.glGetError();
        log("Program1_uTex1 error=" + retCode + ", tex1=" + handle, retCode);
        GLES20.glUniform1i(handle, 0);
        log("set tex1 error=", GLES20.glGetError());
        // Program 1c
        GLES20.glUseProgram(Program1c);
        Program1c_aPos2D = GLES20.glGetAttribLocation(Program1c, "a2");
        retCode = GLES20.glGetError();
        log("Program1c_aPos2D error=" + retCode + ", aPos2D=" + Program1c_aPos2D, retCode);
        Program1c_aPos3D = GLES20.glGetAttribLocation(Program1c, "a3");
        retCode = GLES20.glGetError();
        log("Program1c_aPos3D error=" + retCode + ", aPos3D=" + Program1c_aPos3D, retCode);
        Program1c_MP = GLES20.glGetUniformLocation(Program1c, "MP");
        retCode = GLES20.glGetError();
        log("Program1c_MP error=" + retCode + ", MP=" + Program1c_MP, retCode);
        Program1c_MT = GLES20.glGetUniformLocation(Program1c, "MT");
        retCode = GLES20.glGetError();
        log("Program1c_MT error=" + retCode + ", MT=" + Program1c_MT, retCode);
        Program1c_Size = GLES20.glGetUniformLocation(Program1c, "s");
        retCode = GLES20.glGetError();
        log("Program1c_Size error=" + retCode + ", Size=" + Program1c_Size, retCode);
        handle = GLES20.glGetUniformLocation(Program1c, "t1");
        retCode = GLES20.glGetError();
        log("Program1c_uTex1 error=" + retCode + ", tex1=" + handle, retCode);
        GLES20.glUniform1i(handle, 0);
        log("set tex1 error=", GLES20.glGetError());
        // Location of the solid back colour uniform, filled each frame from onePageBacksideColor.
        Program1c_BackColor = GLES20.glGetUniformLocation(Program1c, "b");
        // Program 2
        GLES20.glUseProgram(Program2);
        Program2_aPos2D = GLES20.glGetAttribLocation(Program2, "a2");
        retCode = GLES20.glGetError();
        log("Program2_aPos2D error=" + retCode + ", aPos2D=" + Program2_aPos2D, retCode);

        Program2_aPos3D = GLES20.glGetAttribLocation(Program2, "a3");
        retCode = GLES20.glGetError();
        log("Program2_aPos3D error=" + retCode + ", aPos3D=" + Program2_aPos3D, retCode);

        Program2_MP = GLES20.glGetUniformLocation(Program2, "MP");
        retCode = GLES20.glGetError();
        log("Program2_MP error=" + retCode + ", MP=" + Program2_MP, retCode);
        Program2_MT = GLES20.glGetUniformLocation(Program2, "MT");
        retCode = GLES20.glGetError();
        log("Program2_MT error=" + retCode + ", MT=" + Program2_MT, retCode);
        Program2_Size = GLES20.glGetUniformLocation(Program2, "s");
        retCode = GLES20.glGetError();
        log("Program2_Size error=" + retCode + ", Size=" + Program2_Size, retCode);
        handle = GLES20.glGetUniformLocation(Program2, "t1");
        log("Program2_uTex1 error=" + GLES20.glGetError() + ", tex1=" + handle, GLES20.glGetError());
        GLES20.glUniform1i(handle, 0);
        log("set tex1 error=", GLES20.glGetError());
        handle = GLES20.glGetUniformLocation(Program2, "t2");
        log("Program2_uTex2 error=" + GLES20.glGetError() + ", tex2=" + handle, GLES20.glGetError());
        GLES20.glUniform1i(handle, 1);
        log("set tex2 error=", GLES20.glGetError());

        // Reached only when every shader and program built. Frames draw from here on once a start
        // has also been made.
        created = true;
        ts = Calendar.getInstance().getTimeInMillis() - ts;
        log("created at " + ts + "ms", 0);
    }

    /**
     * Stores the mode without recomputing arcLength, which changes only on the next
     * onSurfaceChanged or setSinglePage, so call this first. Values other than 0 or 1 make the
     * next frame index past the mode arrays.
     */
    public void setListMode(int mode) {
        log("setListMode (" + mode + ")", 0);
        this.mode = mode;
    }

    /**
     * Switches between one and two pages and recomputes pageWidth and arcLength from the current
     * width. For example, 1000 pixels with one page in mode 1 gives 1000 and 700.
     */
    public void setSinglePage(boolean m) {
        Pages = m ? 1 : 2;
        log("setSinglePage (" + m + "), Pages=" + Pages, 0);
        pageWidth = (double) width / Pages;
        arcLength = pageWidth * ArcMult[mode];
    }

    /**
     * Hands over the two pages and their ids for one turn. It is ignored while a turn is running,
     * so stop must come first. When dir is false the bitmaps and ids are swapped, which puts bmp1
     * on t1 in both cases. texLoaded is cleared and dir set before setStarted, so a frame that
     * sees started also sees the new values.
     */
    void startHorizontal(AlBitmap bmp1, AlBitmap bmp2, boolean dir, long new1, long new2) {
        log("starth(" + bmp1 + "," + bmp2 + "," + dir + "," + new1 + "," + new2 +")", 0);

        if (getStarted()) return;

        if (dir) {
            this.bmp1 = bmp1;
            this.bmp2 = bmp2;
            this.bmp1new = new1;
            this.bmp2new = new2;
        } else {
            this.bmp1 = bmp2;
            this.bmp2 = bmp1;
            this.bmp1new = new2;
            this.bmp2new = new1;
        }

        clrTexLoaded();
        this.dir = dir;
        setStarted();
        log("startedh", 0);
    }


    /**
     * Accepts vertical-mode pages but stores nothing.
     */
    void startVertical(AlBitmap bmp1, AlBitmap bmp2, AlBitmap bmp3, long curPage, long prePage, long nextPage) {

    }

    /**
     * Records the touch point for the fold. In mode 0, y is reduced by 20 density units, which is
     * 60 pixels at density 3.
     */
    void listToHorizontal(int x, int y) {
        this.x = x;
        this.y = y;

        if (mode == 0)
            this.y = (int) (y - 20 * mainApp.displayDensity);
    }

    /**
     * Sets the touch x and zeroes y, so only ct tilts the fold.
     */
    void listToVertical(int x) {
        this.x = x;
        this.y = 0;
    }

    /**
     * Ends the current turn so the next startHorizontal is accepted; frames return early until
     * then. It always returns true.
     */
    public boolean stop() {
        clrStarted();
        log("stoped", 0);
        return true;
    }

    /**
     * Synchronized reads paired with the synchronized setters above.
     */
    public synchronized boolean getStarted() {
        return started1;
    }
    public synchronized boolean getTexLoaded() { return texLoaded1; }
    public synchronized boolean getCreated() { return created; }

    public PageCurlRenderer() {
    }


    /**
     * Sets both recorded ids to -1, so the next upload reloads both textures unless a requested id
     * is itself -1.
     */
    public void clearTextureStory() {
        bmp1id = -1;
        bmp2id = -1;
    }

    private final boolean USEPOWEROFTWO = false;

    /**
     * onePageBacksideSwitch selects Program1 (mirrored back) instead of Program1c.
     * onePageBacksideColor is the RGBA sent as uniform b.
     */
    private boolean onePageBacksideSwitch = false;
    private final float[] onePageBacksideColor = new float[]{0, 0, 0, 1};

    /**
     * -1 selects the mirrored back. Any other packed ARGB int sets the solid back colour from its
     * red, green and blue bytes and ignores its alpha; 0xFF336699 gives 0.2, 0.4 and 0.6. Opaque
     * white packs to -1, so it selects the mirror instead.
     */
    public void setUseMirrorBackPage(int color) {
        onePageBacksideSwitch = color == -1;
        if (!onePageBacksideSwitch) {
            onePageBacksideColor[0] = (float) ((color & 0xff0000) >> 16) / 255.0f;
            onePageBacksideColor[1] = (float) ((color & 0x00ff00) >> 8) / 255.0f;
            onePageBacksideColor[2] = (float) (color & 0x0000ff) / 255.0f;
        }
    }
}
