/*
 * Draws a page-turn animation with OpenGL ES 2.0 as a GLSurfaceView renderer. onSurfaceCreated
 * compiles three shader programs, onSurfaceChanged stores the surface size and page width, start
 * hands over two bitmaps and a direction, and listTo sets the point the page is pulled to. On the
 * first frame after start, onDrawFrame uploads any changed bitmaps into two textures; each frame
 * it then fills the screen with the flat pages using Program0 and draws the curling page with
 * Program1 for one page or Program2 for two. The curling page is one triangle strip built on the
 * CPU: a fold line is derived from the pull point and moved across up to 65 cells, and each cell
 * turns the surface by one more fixed angle through a double-buffered 4x4 matrix. Nothing is drawn
 * until creation has succeeded and start has been called, and drawing stops again after stop.
 */
package com.obrovex.viscomp;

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

public class PageCurlRenderer2 implements GLSurfaceView.Renderer {
    private static final String TAG = "render";
    private static final boolean LOGENABLE = false;
    private final boolean USEPOWEROFTWO = false;

    /**
     * Positions arrive in clip space, from -1 to 1. tc scales them by s, which onDrawFrame sets to
     * half of screen size over bitmap size, so screen pixels map one to one onto bitmap pixels
     * with y flipped; a 1080-wide screen on a 2048-wide bitmap gives tc.x from 0 to about 0.527. c
     * is 8 at vertices with x > 0 and 0 elsewhere, so after interpolation it is positive inside
     * any triangle that has a vertex at x = 1, except where that vertex's weight is zero.
     */
    private static final String VertexShader0 =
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
     * In the two-page strip the left quad has c = 0 everywhere and shows t1, while the right quad
     * shows t2 for every fragment right of x = 0; in the one-page quad almost every fragment
     * samples t2.
     */
    private static final String FragmentShader0 =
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
          "}" +
        "}";

    /**
     * a2 carries the flat page position plus the cell index written by addVertex, and a3 carries
     * the position after the curl rotations. The shade weight a is 0 at cell 0, 0.125 at cell 16,
     * 0.25 at cell 32 and back to 0 at cell 64. MT maps the flat position to texture coordinates,
     * tc.w carries the rotated z so the fragment shader can find lifted parts, and a3 gets w = 1
     * by default before MP adds the perspective.
     */
    private static final String VertexShaderPage =
         "precision highp float;"+
         "attribute vec3 a2;"+
         "attribute vec4 a3;"+
         "uniform mat4 MP;"+
         "uniform mat3 MT;"+
         "varying mediump vec4 tc;"+
         "varying mediump float a;"+
         "void main(){"+
         "a=max(0.25-abs(0.25-a2.z/128.0),0.0);\n"+
         "tc=vec4(MT*vec3(a2.xy,1.0),a3.z);"+
         "gl_Position=MP*a3;"+
         "}";

    /**
     * Length of the curled arc as a fraction of the page width, indexed by mode; a 540-pixel page
     * gets 216 in mode 0 and 378 in mode 1.
     */
    private static final float ArcMult[] = {0.40f, 0.70f};
    /**
     * Becomes w of an unlifted vertex in the MP matrices; a vertex at rotated z gets w = 7 -
     * 2z/width, so z = width/2 gives w = 6 and the point is drawn 7/6 as large.
     */
    private static final float HeightMult[] = {7.0f, 7.0f};
    /**
     * Per mode, multiplied into MP's y row by the rotated z: in mode 1 a lifted point moves up by
     * 2z/width in clip units before the divide, while mode 0 leaves y alone.
     */
    private static final float[] VertShift = {0f, -1f};
    /**
     * Tilt of the fold line per mode: onDrawFrame turns it into mShift = slope times height, which
     * moves the two ends of the fold in opposite directions; mode 1 on a 1920-high surface gives
     * 192.
     */
    private static final float[] Slope = {0f, 0.1f};
    /**
     * Written as literals into both page fragment shaders when the class loads, so the shaders
     * need no uniform for it.
     */
    private static final float[] BorderColor = {0.5f, 0.5f, 0.5f, 0.4f};
    /**
     * Scaled by mainApp.displayDensity and passed to the shaders as 2 times BorderWidth over width
     * and over height.
     */
    private static final float BorderWidth = 1f * mainApp.displayDensity;

    /**
     * Indexed [Pages-1][mode][dir ? 0 : 1]; every entry is -1 or 1. The only -1 entries are mode 0
     * forward, which negate the x row of MP, mirroring the page horizontally, and flip the sign of
     * x in pageCurlIdx.
     */
    private static final float[][][] BEND = {{{-1f, 1f},{1f, 1f}},{{-1f, 1f},{1f, 1f}}};

    /**
     * The front face samples t1; the back face shows the same image blended toward BorderColor by
     * its alpha 0.4, and every fragment is then pulled toward BorderColor by the cell shade a.
     * Where the rotated z exceeds 10, b adds a band at the texture edges: it ramps from 0 to 1
     * over a width s.z at both ends of the 0..s.x range and over s.w at both ends of 0..s.y, takes
     * the larger of the two, and is scaled by the border alpha.
     */
    private static final String FragmentShader1 =
        "precision mediump float;"+
        "uniform sampler2D t1;"+
        "uniform vec4 s;\n"+
        "varying mediump vec4 tc;"+
        "varying mediump float a;"+
        "void main(){"+
            "vec4 bc=vec4("+BorderColor[0]+","+BorderColor[1]+","+BorderColor[2]+","+ BorderColor[3]+ ");"+
            "vec4 c;"+
            "if(gl_FrontFacing){"+
                "c=texture2D(t1,tc.xy);"+
            "}else{"+
                "c=vec4(mix(texture2D(t1,tc.xy).rgb,bc.rgb,bc.a),1.0);"+
            "}"+
            "c=vec4(mix(c.rgb,bc.rgb,a),1.0);"+
            "if(tc.w>10.0){"+
                "float b=max(max(s.z-s.x+tc.x,max(s.z-tc.x,0.0))/s.z,max(s.w-s.y+tc.y,max(s.w-tc.y,0.0))/s.w)*bc.a;"+
                "gl_FragColor=vec4(mix(c.rgb,bc.rgb,b),1.0);"+
            "}else{"+
                "gl_FragColor=c;"+
            "}"+
        "}";

    /**
     * Same shading as FragmentShader1, except that the back face samples t2 at tc.zy, where
     * Program2's MT puts a horizontally mirrored x, so the turned side shows the second texture.
     */
    private static final String FragmentShader2 =
        "precision mediump float;"+
        "uniform sampler2D t1;"+
        "uniform sampler2D t2;"+
        "uniform vec4 s;"+
        "varying mediump vec4 tc;"+
        "varying mediump float a;"+
        "void main(){"+
            "vec4 bc=vec4("+BorderColor[0]+","+BorderColor[1]+","+BorderColor[2]+","+ BorderColor[3]+ ");"+
            "vec4 c;"+
            "if(gl_FrontFacing){"+
                "c=texture2D(t1,tc.xy);"+
            "}else{"+
                "c=texture2D(t2,tc.zy);"+
            "}"+
            "c=vec4(mix(c.rgb,bc.rgb,a),1.0);"+
            "if(tc.w>10.0){"+
                "float b=max(max(s.z-s.x+tc.x,max(s.z-tc.x,0.0))/s.z,max(s.w-s.y+tc.y,max(s.w-tc.y,0.0))/s.w)*bc.a;"+
	            "gl_FragColor=vec4(mix(c.rgb,bc.rgb,b),1.0);"+
            "}else{"+
	            "gl_FragColor=c;"+
            "}"+
        "}";

    /**
     * Indexes ArcMult, HeightMult, VertShift, Slope and BEND, so only 0 and 1 are valid.
     */
    private int mode = 0;

    /**
     * Highest cell index in the strip; because the loop in onDrawFrame runs up to it inclusive, up
     * to 65 cells are rotated.
     */
    private static final int NUMCELL = 64;
    // rotation angle of one curl cell
    private final double alpha = 0.0483321946706122;
    /**
     * alpha times 65 equals π, so 65 rotation steps add up to a half turn.
     */
    private final double cosA = Math.cos(alpha);
    private final double sinA = Math.sin(alpha);
    /**
     * Column-major matrix for one cell's rotation about an axis in the z = 0 plane. addVertices
     * rewrites every entry except [10], which stays cosA, and [3], [7], [11], [15], which multMM
     * never reads.
     */
    private final double[] rotateMatrix = {1.0, 0.0, 0.0, 0.0,
                                           0.0, 1.0, 0.0, 0.0,
                                           0.0, 0.0, cosA, 0.0,
                                           0.0, 0.0, 0.0, 1.0 };
    /**
     * Two column-major 4x4 buffers. currentMatrix[actualMatrix] holds the accumulated transform
     * from flat page coordinates to curled 3D; multMM writes each product into the other buffer
     * and then swaps.
     */
    private double[][] currentMatrix = new double[2][16];
    /**
     * Appends one 6-float vertex: flat x, y and the cell index t for a2, then the point
     * transformed by the current matrix for a3. The matrix must already hold every rotation meant
     * for this vertex.
     */
    private void addVertex(double x, double y, float t){
        double[] v = new double[3];
        multMV(v, x, y);
        vertexBuffer.put((float)x);
        vertexBuffer.put((float)y);
        vertexBuffer.put(t);
        vertexBuffer.put((float)v[0]);
        vertexBuffer.put((float)v[1]);
        vertexBuffer.put((float)v[2]);
    }

    /**
     * Emits one rung of the strip, a pair of vertices at the two ends of the fold segment p1 to
     * p2. With rotSurf it then advances the current matrix by one cell rotation about the line
     * through those points. Callers pass p1 on the py0Inner side and p2 on the py3Inner side, so
     * consecutive pairs alternate sides as a triangle strip needs.
     */
    private void addVertices(double p1x, double p1y, double p2x, double p2y, boolean rotSurf, float skip){
        // Points left of x = 0 are pulled onto it; the rotation axis below also uses this clamped
        // x.
        if (p1x < 0) {
            p1x = 0;
        }

        addVertex(p1x, p1y, skip);

        // Past the page edge, the second point is replaced by the spot where the segment crosses x
        // = pageWidth. Example: p1 = (100, -960), p2 = (600, 960) and pageWidth 540 give y = -960
        // + 1920/500 * 440 = 729.6.
        if (p2x > this.pageWidth) {
            double x = this.pageWidth;
            double y = p1y + (p2y - p1y) / (p2x - p1x) * (x - p1x);
            addVertex(x, y, skip);
        } else {
            addVertex(p2x, p2y, skip);
        }

        // The rotation is built about the direction (dx, height) and then moved so that its axis
        // passes through (pmx, 0, 0). That point lies on the segment because the callers' two y
        // values are plus and minus pageHeight.
        if (rotSurf) {
            double pmx = (p1x + p2x) / 2;
            double prz = height;
            // dx is the x change going from the lower point to the upper one, so the axis (dx,
            // height) always points toward positive y.
            double dx = p1y > p2y ? p1x - p2x : p2x - p1x;
            double len2 = dx * dx + prz * prz;
            double pts = Math.sqrt(len2);

            double vz = prz/pts;
            double vx = dx/pts;

            // kx and kz are the squared components of the unit axis along x and y. They sum to 1,
            // which is what lets [0] and [5] be written as k + k*cos.
            double kz = prz*prz/len2;
            double kx = dx*dx/len2;

            //xx
            rotateMatrix[0] = kx + kz*cosA;
            // The translation is p - R*p for p = (pmx, 0, 0), so points on the axis stay fixed;
            // [13] and [14] follow the same rule.
            rotateMatrix[12] = (1 - rotateMatrix[0])*pmx;

            //yy
            rotateMatrix[5] = kz + kx*cosA;

            //xy
            rotateMatrix[1] = dx*prz/len2*(1-cosA);
            // This is the symmetric (1 - cos) part of the rotation, so [1] and [4] are equal.
            rotateMatrix[4] = rotateMatrix[1];

            rotateMatrix[13] = - pmx*rotateMatrix[1];

            // The sine terms form the cross-product part of the rotation; which entries take the
            // minus sets the direction of the turn.
            rotateMatrix[2] = vz*sinA;
            rotateMatrix[8] = -rotateMatrix[2];
            rotateMatrix[9] = vx*sinA;
            rotateMatrix[6] = -rotateMatrix[9];
            rotateMatrix[14] = pmx*rotateMatrix[8];

            // The new rotation is multiplied on the right, so it acts in the already curled frame:
            // each cell turns about its own fold line before the earlier cells' turns are applied.
            multMM(rotateMatrix);
        }
    }

    /**
     * Index of the current buffer in currentMatrix; it is 0 or 1 after every multMM.
     */
    private int actualMatrix = 0;
    /**
     * Computes current = current * m for affine column-major matrices, ignoring the bottom rows
     * and writing d[3], d[7] and d[11] as 0 and d[15] as 1. The result goes into the other buffer
     * because r is still read on the last product line, and writing in place would overwrite
     * entries that are still needed.
     */
    private void multMM(@NonNull double[] m) {
        // Masking keeps the index at 0 or 1 whatever value it held before.
        actualMatrix = actualMatrix & 1;
        int otherMatrix = actualMatrix ^ 1;
        double[] r = currentMatrix[actualMatrix];
        double[] d = currentMatrix[otherMatrix];
        d[0] = r[0]*m[0] + r[4]*m[1] + r[8]*m[2];
        d[1] = r[1]*m[0] + r[5]*m[1] + r[9]*m[2];
        d[2] = r[2]*m[0] + r[6]*m[1] + r[10]*m[2];
        d[3] = 0;

        d[4] = r[0]*m[4] + r[4]*m[5] + r[8]*m[6];
        d[5] = r[1]*m[4] + r[5]*m[5] + r[9]*m[6];
        d[6] = r[2]*m[4] + r[6]*m[5] + r[10]*m[6];
        d[7] = 0;

        d[8] = r[0]*m[8] + r[4]*m[9] + r[8]*m[10];
        d[9] = r[1]*m[8] + r[5]*m[9] + r[9]*m[10];
        d[10] = r[2]*m[8] + r[6]*m[9] + r[10]*m[10];
        d[11] = 0;

        // Translation column: r applied to m's translation plus r's own translation.
        d[12] = r[0]*m[12] + r[4]*m[13] + r[8]*m[14] + r[12];
        d[13] = r[1]*m[12] + r[5]*m[13] + r[9]*m[14] + r[13];
        d[14] = r[2]*m[12] + r[6]*m[13] + r[10]*m[14] + r[14];
        d[15] = 1;
        actualMatrix = otherMatrix;
    }

    /**
     * Transforms the flat point (x, y, 0, 1) by the current matrix into d[0..2]. z is taken as 0,
     * so the third column of the matrix is never read.
     */
    private void multMV(@NonNull double[] d, double x, double y) {
        double[] m = currentMatrix[actualMatrix];
        d[0] = m[0]*x + m[4]*y + m[12];
        d[1] = m[1]*x + m[5]*y + m[13];
        d[2] = m[2]*x + m[6]*y + m[14];
    }

    /**
     * Set by onSurfaceCreated and reset to 0 when any compile or link fails.
     */
    private int Program0, Program1, Program2;
    private int Program0_aPos;
    private int Program0_scrSize;

    private int Program1_aPos2D;
    private int Program1_aPos3D;
    private int Program1_MP;
    private int Program1_MT;
    private int Program1_Size;

    private int Program2_aPos2D;
    private int Program2_aPos3D;
    private int Program2_MP;
    private int Program2_MT;
    private int Program2_Size;

    /**
     * Filled with GL_MAX_TEXTURE_SIZE in onSurfaceCreated and only logged.
     */
    private final int[] texMaxSize = new int[1];
    /**
     * Returns the smallest power of two not below x, and 1 for x of 1 or less. For x = 5, x goes
     * 5, 3, 2, 1 while res doubles three times, giving 8; x = 4 gives 4.
     */
    private int pot(int x) {
        int res = 1;
        while (x>1) {
            res = res << 1;
            x = (x + 1) >> 1;
        }
        return res;
    }

    /**
     * Hold the two uploaded bitmaps; which one sits on texture unit 0 depends on the swap branch
     * in onDrawFrame.
     */
    private final int[] textures = new int[2];
    /**
     * Pull point from listTo; x feeds pageCurlIdx, and y moves the two fold ends in opposite
     * directions.
     */
    private int x;
    private int y;
    /**
     * Surface size from onSurfaceChanged; starting at 1 keeps the divisions by width and height in
     * onDrawFrame finite before that call.
     */
    private int width = 1;
    private int height = 1;
    /**
     * With 2 pages the width is split at the spine in the middle; onDrawFrame turns any value
     * other than 2 into 1.
     */
    private int Pages = 2;
    /**
     * Width of one page in pixels, width / Pages; recomputed by onSurfaceChanged and
     * setSinglePage.
     */
    private double pageWidth;
    /**
     * Horizontal extent of the curl, pageWidth * ArcMult[mode]; onDrawFrame splits it into NUMCELL
     * cells.
     */
    private double arcLength;
    /**
     * True for a forward turn, as passed to start; it picks the BEND entry and, for one page, the
     * pageCurlIdx offset.
     */
    private boolean dir;

    private AlBitmap bmp1, bmp2;
    /**
     * bmp1id and bmp2id record which bitmap ids are in textures[0] and textures[1], and bmp1new
     * and bmp2new are the ids start asked for. onDrawFrame compares them so that a bitmap already
     * in a texture is not uploaded again.
     */
    private long bmp1id = 0;
    private long bmp2id = 0;
    private long bmp1new = 1;
    private long bmp2new = 1;

    /**
     * 3264 bytes hold 136 vertices of six floats, the largest page strip: 2 start vertices, 2 for
     * each of up to 65 cells, 2 for the corner pair and 2 closing ones. Program0's quads reuse the
     * same buffer with two floats per vertex.
     */
    private final FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(3264).order(ByteOrder.nativeOrder()).asFloatBuffer();

    /**
     * created is set at the end of a successful onSurfaceCreated; started1 and texLoaded1 are
     * changed through synchronized setters by start, stop and onDrawFrame.
     */
    private volatile boolean created = false;
    private volatile boolean started1 = false;
    private volatile boolean texLoaded1 = false;

    private synchronized void setStarted() {
        started1 = true;
    }
    public synchronized boolean getCreated() {
        return created;
    }
    public synchronized boolean getStarted() {
        return started1;
    }
    private synchronized void clrStarted() {
        started1 = false;
    }

    private synchronized void setTexLoaded() {
        texLoaded1 = true;
    }
    public synchronized boolean getTexLoaded() {
        return texLoaded1;
    }
    private synchronized void clrTexLoaded() {
        texLoaded1 = false;
    }

    private void log (String text) {
        log(text, false);
    }

    /**
     * Non-error messages are dropped while LOGENABLE is false; errors always go to MainLog.
     */
    private void log(String text, boolean error) {
        if (LOGENABLE || error) MainLog.logMessage(TAG, text, error);
    }

    public PageCurlRenderer2() {
    }

    /**
     * Sets both recorded texture ids to -1, so the next upload pass treats requested ids as new
     * unless one of them is itself -1. That pass runs only while texLoaded1 is false, which start
     * clears.
     */
    public void clearTextureStory() {
        bmp1id = -1;
        bmp2id = -1;
    }

    /**
     * Runs on the GL thread: it creates the two texture names, compiles and links the three
     * programs, looks up their attribute and uniform locations and binds the samplers to texture
     * units. Any failure returns early with created still false, so onDrawFrame draws nothing.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        log("onSurfaceCreated started");

        long start_time = Calendar.getInstance().getTimeInMillis();
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, texMaxSize, 0);
        log("texMaxSize=" + texMaxSize[0]);
        // Only texture names are made here; storage is allocated on each upload in onDrawFrame.
        GLES20.glGenTextures(2, textures, 0);

        GLES20.glClearColor(1, 0, 0, 1);
        int[] compiled = new int[1];
        int vertexShader0 = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        int fragmentShader0 = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        int vertexShader1 = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        int fragmentShader1 = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        int vertexShader2 = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        int fragmentShader2 = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        Program0 = GLES20.glCreateProgram();
        Program1 = GLES20.glCreateProgram();
        Program2 = GLES20.glCreateProgram();

        // Each stage runs only for a non-zero handle. A failed compile or link logs the info log,
        // deletes all six shaders and three programs, zeroes the program handles and returns.
        if (vertexShader0 != 0) {
            GLES20.glShaderSource(vertexShader0, VertexShader0);
            GLES20.glCompileShader(vertexShader0);
            // Preset to GL_TRUE, so a zero read afterwards comes from the status query.
            compiled[0] = GLES20.GL_TRUE;
            GLES20.glGetShaderiv(vertexShader0, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                log("VertexShader0 " + GLES20.glGetShaderInfoLog(vertexShader0), true);
                GLES20.glDeleteShader(vertexShader0);
                GLES20.glDeleteShader(fragmentShader0);
                GLES20.glDeleteShader(vertexShader1);
                GLES20.glDeleteShader(fragmentShader1);
                GLES20.glDeleteShader(vertexShader2);
                GLES20.glDeleteShader(fragmentShader2);
                GLES20.glDeleteProgram(Program0);
                Program0 = 0;
                GLES20.glDeleteProgram(Program1);
                Program1 = 0;
                GLES20.glDeleteProgram(Program2);
                Program2 = 0;
                return;
            }
        }
        if (fragmentShader0 != 0) {
            GLES20.glShaderSource(fragmentShader0, FragmentShader0);
            GLES20.glCompileShader(fragmentShader0);
            compiled[0] = GLES20.GL_TRUE;
            GLES20.glGetShaderiv(fragmentShader0, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                log("FragmentShader0 " + GLES20.glGetShaderInfoLog(fragmentShader0), true);
                GLES20.glDeleteShader(vertexShader0);
                GLES20.glDeleteShader(fragmentShader0);
                GLES20.glDeleteShader(vertexShader1);
                GLES20.glDeleteShader(fragmentShader1);
                GLES20.glDeleteShader(vertexShader2);
                GLES20.glDeleteShader(fragmentShader2);
                GLES20.glDeleteProgram(Program0);
                Program0 = 0;
                GLES20.glDeleteProgram(Program1);
                Program1 = 0;
                GLES20.glDeleteProgram(Program2);
                Program2 = 0;
                return;
            }
        }
        // Program0 pairs VertexShader0 with FragmentShader0; Program1 and Program2 both use
        // VertexShaderPage, with FragmentShader1 and FragmentShader2 respectively.
        if (Program0 != 0) {
            GLES20.glAttachShader(Program0, vertexShader0);
            GLES20.glAttachShader(Program0, fragmentShader0);
            GLES20.glLinkProgram(Program0);
            GLES20.glGetProgramiv(Program0, GLES20.GL_LINK_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                log("Program0:\n " + GLES20.glGetProgramInfoLog(Program0), true);
                GLES20.glDeleteShader(vertexShader0);
                GLES20.glDeleteShader(fragmentShader0);
                GLES20.glDeleteShader(vertexShader1);
                GLES20.glDeleteShader(fragmentShader1);
                GLES20.glDeleteShader(vertexShader2);
                GLES20.glDeleteShader(fragmentShader2);
                GLES20.glDeleteProgram(Program0);
                Program0 = 0;
                GLES20.glDeleteProgram(Program1);
                Program1 = 0;
                GLES20.glDeleteProgram(Program2);
                Program2 = 0;
                return;
            }
        }
        if (vertexShader1 != 0) {
            GLES20.glShaderSource(vertexShader1, VertexShaderPage);
            GLES20.glCompileShader(vertexShader1);
            compiled[0] = GLES20.GL_TRUE;
            GLES20.glGetShaderiv(vertexShader1, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                log("VertexShader1 " + GLES20.glGetShaderInfoLog(vertexShader1), true);
                GLES20.glDeleteShader(vertexShader0);
                GLES20.glDeleteShader(fragmentShader0);
                GLES20.glDeleteShader(vertexShader1);
                GLES20.glDeleteShader(fragmentShader1);
                GLES20.glDeleteShader(vertexShader2);
                GLES20.glDeleteShader(fragmentShader2);
                GLES20.glDeleteProgram(Program0);
                Program0 = 0;
                GLES20.glDeleteProgram(Program1);
                Program1 = 0;
                GLES20.glDeleteProgram(Program2);
                Program2 = 0;
                return;
            }
        }
        if (fragmentShader1 != 0) {
            GLES20.glShaderSource(fragmentShader1, FragmentShader1);
            GLES20.glCompileShader(fragmentShader1);
            compiled[0] = GLES20.GL_TRUE;
            GLES20.glGetShaderiv(fragmentShader1, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                log("FragmentShader1 " + GLES20.glGetShaderInfoLog(fragmentShader1), true);
                GLES20.glDeleteShader(vertexShader0);
                GLES20.glDeleteShader(fragmentShader0);
                GLES20.glDeleteShader(vertexShader1);
                GLES20.glDeleteShader(fragmentShader1);
                GLES20.glDeleteShader(vertexShader2);
                GLES20.glDeleteShader(fragmentShader2);
                GLES20.glDeleteProgram(Program0);
                Program0 = 0;
                GLES20.glDeleteProgram(Program1);
                Program1 = 0;
                GLES20.glDeleteProgram(Program2);
                Program2 = 0;
                return;
            }
        }
        if (Program1 != 0) {
            GLES20.glAttachShader(Program1, vertexShader1);
            GLES20.glAttachShader(Program1, fragmentShader1);
            GLES20.glLinkProgram(Program1);
            GLES20.glGetProgramiv(Program1, GLES20.GL_LINK_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                log("Program1:\n " + GLES20.glGetProgramInfoLog(Program1), true);
                GLES20.glDeleteShader(vertexShader0);
                GLES20.glDeleteShader(fragmentShader0);
                GLES20.glDeleteShader(vertexShader1);
                GLES20.glDeleteShader(fragmentShader1);
                GLES20.glDeleteShader(vertexShader2);
                GLES20.glDeleteShader(fragmentShader2);
                GLES20.glDeleteProgram(Program0);
                Program0 = 0;
                GLES20.glDeleteProgram(Program1);
                Program1 = 0;
                GLES20.glDeleteProgram(Program2);
                Program2 = 0;
                return;
            }
        }
        if (vertexShader2 != 0) {
            GLES20.glShaderSource(vertexShader2, VertexShaderPage);
            GLES20.glCompileShader(vertexShader2);
            compiled[0] = GLES20.GL_TRUE;
            GLES20.glGetShaderiv(vertexShader2, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                log("VertexShader2 " + GLES20.glGetShaderInfoLog(vertexShader2), true);
                GLES20.glDeleteShader(vertexShader0);
                GLES20.glDeleteShader(fragmentShader0);
                GLES20.glDeleteShader(vertexShader1);
                GLES20.glDeleteShader(fragmentShader1);
                GLES20.glDeleteShader(vertexShader2);
                GLES20.glDeleteShader(fragmentShader2);
                GLES20.glDeleteProgram(Program0);
                Program0 = 0;
                GLES20.glDeleteProgram(Program1);
                Program1 = 0;
                GLES20.glDeleteProgram(Program2);
                Program2 = 0;
                return;
            }
        }
        if (fragmentShader2 != 0) {
            GLES20.glShaderSource(fragmentShader2, FragmentShader2);
            GLES20.glCompileShader(fragmentShader2);
            compiled[0] = GLES20.GL_TRUE;
            GLES20.glGetShaderiv(fragmentShader2, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                log("FragmentShader2 " + GLES20.glGetShaderInfoLog(fragmentShader2), true);
                GLES20.glDeleteShader(vertexShader0);
                GLES20.glDeleteShader(fragmentShader0);
                GLES20.glDeleteShader(vertexShader1);
                GLES20.glDeleteShader(fragmentShader1);
                GLES20.glDeleteShader(vertexShader2);
                GLES20.glDeleteShader(fragmentShader2);
                GLES20.glDeleteProgram(Program0);
                Program0 = 0;
                GLES20.glDeleteProgram(Program1);
                Program1 = 0;
                GLES20.glDeleteProgram(Program2);
                Program2 = 0;
                return;
            }
        }
        if (Program2 != 0) {
            GLES20.glAttachShader(Program2, vertexShader2);
            GLES20.glAttachShader(Program2, fragmentShader2);
            GLES20.glLinkProgram(Program2);
            GLES20.glGetProgramiv(Program2, GLES20.GL_LINK_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                log("Program2:\n " + GLES20.glGetProgramInfoLog(Program2), true);
                GLES20.glDeleteShader(vertexShader0);
                GLES20.glDeleteShader(fragmentShader0);
                GLES20.glDeleteShader(vertexShader1);
                GLES20.glDeleteShader(fragmentShader1);
                GLES20.glDeleteShader(vertexShader2);
                GLES20.glDeleteShader(fragmentShader2);
                GLES20.glDeleteProgram(Program0);
                Program0 = 0;
                GLES20.glDeleteProgram(Program1);
                Program1 = 0;
                GLES20.glDeleteProgram(Program2);
                Program2 = 0;
                return;
            }
        }
        // Every compile is done at this point, so the driver may free its compiler resources.
        GLES20.glReleaseShaderCompiler();

        // glUniform1i acts on the program in use, so each program is made current before its
        // sampler uniforms are set.
        GLES20.glUseProgram(Program0);
        Program0_aPos = GLES20.glGetAttribLocation(Program0, "a");
        log("Program0_aPos error="+GLES20.glGetError()+", aPos="+ Program0_aPos);
        Program0_scrSize  = GLES20.glGetUniformLocation(Program0, "s");
        log("Program0_scrSize error="+GLES20.glGetError()+", scrSize="+ Program0_scrSize);
        int Program0_uTex1 = GLES20.glGetUniformLocation(Program0, "t1");
        log("Program0_uTex1 error="+GLES20.glGetError()+", tex1="+ Program0_uTex1);
        // Filtering and clamping are stored in the texture object, so setting them once here
        // covers every later upload and rebinding.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        log("ActiveTexture error="+GLES20.glGetError());
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        log("Bind texture error="+GLES20.glGetError());
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        log("TexParameter MIN_FILTER error="+GLES20.glGetError());
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        log("TexParameter MAG_FILTER error="+GLES20.glGetError());
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        log("TexParameter GL_TEXTURE_WRAP_S error="+GLES20.glGetError());
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        log("TexParameter GL_TEXTURE_WRAP_T error="+GLES20.glGetError());
        // In Program0, t1 reads unit 0 and t2 reads unit 1.
        GLES20.glUniform1i(Program0_uTex1, 0);
        log("set tex1 error="+GLES20.glGetError());
        int Program0_uTex2 = GLES20.glGetUniformLocation(Program0, "t2");
        log("Program0_uTex2 error="+GLES20.glGetError()+", tex2="+ Program0_uTex2);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        log("ActiveTexture error="+GLES20.glGetError());
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
        log("Bind texture error="+GLES20.glGetError());
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        log("TexParameter MIN_FILTER error="+GLES20.glGetError());
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        log("TexParameter MAG_FILTER error="+GLES20.glGetError());
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        log("TexParameter GL_TEXTURE_WRAP_S error="+GLES20.glGetError());
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        log("TexParameter GL_TEXTURE_WRAP_T error="+GLES20.glGetError());
        GLES20.glUniform1i(Program0_uTex2, 1);
        log("set tex2 error="+GLES20.glGetError());
        GLES20.glUseProgram(Program1);
        Program1_aPos2D = GLES20.glGetAttribLocation(Program1, "a2");
        log("Program1_aPos2D error="+GLES20.glGetError()+", aPos2D="+ Program1_aPos2D);
        Program1_aPos3D = GLES20.glGetAttribLocation(Program1, "a3");
        log("Program1_aPos3D error="+GLES20.glGetError()+", aPos3D="+ Program1_aPos3D);
        Program1_MP = GLES20.glGetUniformLocation(Program1, "MP");
        log("Program1_MP error="+GLES20.glGetError()+", MP="+ Program1_MP);
        Program1_MT = GLES20.glGetUniformLocation(Program1, "MT");
        log("Program1_MT error="+GLES20.glGetError()+", MT="+ Program1_MT);
        Program1_Size = GLES20.glGetUniformLocation(Program1, "s");
        log("Program1_Size error="+GLES20.glGetError()+", Size="+ Program1_Size);
        int Program1_uTex1 = GLES20.glGetUniformLocation(Program1, "t1");
        log("Program1_uTex1 error="+GLES20.glGetError()+", tex1="+ Program1_uTex1);
        // Program1 samples only t1, on unit 0.
        GLES20.glUniform1i(Program1_uTex1, 0);
        log("set tex1 error="+GLES20.glGetError());
        GLES20.glUseProgram(Program2);
        Program2_aPos2D = GLES20.glGetAttribLocation(Program2, "a2");
        log("Program2_aPos2D error="+GLES20.glGetError()+", aPos2D="+ Program2_aPos2D);
        Program2_aPos3D = GLES20.glGetAttribLocation(Program2, "a3");
        log("Program2_aPos3D error="+GLES20.glGetError()+", aPos3D="+ Program2_aPos3D);
        Program2_MP = GLES20.glGetUniformLocation(Program2, "MP");
        log("Program2_MP error="+GLES20.glGetError()+", MP="+ Program2_MP);
        Program2_MT = GLES20.glGetUniformLocation(Program2, "MT");
        log("Program2_MT error="+GLES20.glGetError()+", MT="+ Program2_MT);
        Program2_Size = GLES20.glGetUniformLocation(Program2, "s");
        log("Program2_Size error="+GLES20.glGetError()+", Size="+ Program2_Size);
        // Program2 uses the same units as Program0: t1 on unit 0 and t2 on unit 1.
        int Program2_uTex1 = GLES20.glGetUniformLocation(Program2, "t1");
        log("Program2_uTex1 error="+GLES20.glGetError()+", tex1="+ Program2_uTex1);
        GLES20.glUniform1i(Program2_uTex1, 0);
        log("set tex1 error="+GLES20.glGetError());
        int Program2_uTex2 = GLES20.glGetUniformLocation(Program2, "t2");
        log("Program2_uTex2 error="+GLES20.glGetError()+", tex2="+ Program2_uTex2);
        GLES20.glUniform1i(Program2_uTex2, 1);
        log("set tex2 error="+GLES20.glGetError());
        // Reached only after every compile and link has succeeded.
        created = true;
        log("created at "+(Calendar.getInstance().getTimeInMillis()-start_time) + "ms");
    }

    /**
     * Records the new size and recomputes pageWidth and arcLength for the current Pages and mode;
     * a 1080-wide surface with two pages in mode 0 gives pageWidth 540 and arcLength 216.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        // Resets the recorded ids; this affects the next frame on which texLoaded1 is false.
        clearTextureStory();
        GLES20.glViewport(0, 0, w, h);
        this.width = w;
        this.height = h;
        this.pageWidth = (double) w / Pages;
        this.arcLength = this.pageWidth * ArcMult[mode];
        log("onSurfaceChange("+w+", "+h+")");
    }

    /**
     * Draws the flat pages with Program0, then the curled page strip with Program1 or Program2. It
     * needs a successful onSurfaceCreated and a start call that set bmp1 and bmp2, and it sizes
     * both textures from bmp1. On the first frame after start it uploads changed bitmaps, and at
     * the end it marks the textures as loaded.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        log("onDrawFrame");
        if (!created) {
            return;
        }
        if (!getStarted()) {
            return;
        }
        // Any Pages value but 2 is treated as one page, which keeps BEND[Pages-1] in range.
        if (Pages != 2) Pages = 1;
        // Picks -1 or 1 by page count, mode and direction; -1 mirrors the page horizontally
        // through MP and pageCurlIdx.
        float bend = BEND[Pages-1][mode][!dir ? 1 : 0];
        float heightMult = HeightMult[mode];
        // Reciprocal bitmap size, which turns pixel coordinates into texture coordinates.
        float bmpx1 = 1f/bmp1.width;
        float bmpy1 = 1f/bmp1.height;
        // Fraction of the bitmap that the screen covers: a 1080x1920 surface on a 2048x2048 bitmap
        // gives about 0.527 and 0.9375.
        float scr1x = width*bmpx1;
        float scr1y = height*bmpy1;
        GLES20.glUseProgram(Program0);
        log("UseProgram0 error="+GLES20.glGetError());

        // Uploads happen only on the first drawn frame after start; setTexLoaded at the end of
        // this method turns them off again.
        if (!getTexLoaded()) {
            long ss=System.nanoTime();
            // both textures are allocated with the size of the first bitmap
            if (bmp1new != bmp2id && bmp2new != bmp1id) {
                if (bmp1new != bmp1id) {
                    bmp1id = bmp1new;
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    log("ActiveTexture 0, error=" + GLES20.glGetError());
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
                    log("BindTexture 0, error=" + GLES20.glGetError());
                    // Storage is allocated empty first, then the bitmap pixels are copied in
                    // starting at the origin.
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bmp1.width, bmp1.height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                    log("glTexImage width=" + bmp1.width + ", height=" + bmp1.height + ", error=" + GLES20.glGetError());
                    GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bmp1.bmp);
                    log("texSubImage width=" + bmp1.width + ", height=" + bmp1.height + ", error=" + GLES20.glGetError());
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                    log("ActiveTexture 1, error=" + GLES20.glGetError());
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
                    log("BindTexture 1, error=" + GLES20.glGetError());
                }
                if (bmp2new != bmp2id) {
                    bmp2id = bmp2new;
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                    log("ActiveTexture 1, error=" + GLES20.glGetError());
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
                    log("BindTexture 1, error=" + GLES20.glGetError());
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bmp1.width, bmp1.height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                    log("glTexImage width=" + bmp1.width + ", height=" + bmp1.height + ", error=" + GLES20.glGetError());
                    GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bmp2.bmp);
                    log("texSubImage width=" + bmp2.width + ", height=" + bmp2.height + ", error=" + GLES20.glGetError());
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    log("ActiveTexture 0, error=" + GLES20.glGetError());
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
                    log("BindTexture 0, error=" + GLES20.glGetError());
                }
                // Whatever the uploads left bound, unit 1 ends with textures[1] and unit 0 with
                // textures[0], and unit 0 stays active.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            } else {
                if (bmp1new != bmp2id) {
                    bmp2id = bmp1new;
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    log("ActiveTexture 0, error=" + GLES20.glGetError());
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
                    log("BindTexture 1, error=" + GLES20.glGetError());
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bmp1.width, bmp1.height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                    log("glTexImage width=" + bmp1.width + ", height=" + bmp1.height + ", error=" + GLES20.glGetError());
                    GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bmp1.bmp);
                    log("texSubImage width=" + bmp1.width + ", height=" + bmp1.height + ", error=" + GLES20.glGetError());
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                    log("ActiveTexture 1, error=" + GLES20.glGetError());
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
                    log("BindTexture 0, error=" + GLES20.glGetError());
                }
                if (bmp2new != bmp1id) {
                    bmp1id = bmp2new;
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                    log("ActiveTexture 1, error=" + GLES20.glGetError());
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
                    log("BindTexture 0, error=" + GLES20.glGetError());
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bmp1.width, bmp1.height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                    log("glTexImage width=" + bmp1.width + ", height=" + bmp1.height + ", error=" + GLES20.glGetError());
                    GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bmp2.bmp);
                    log("texSubImage width=" + bmp2.width + ", height=" + bmp2.height + ", error=" + GLES20.glGetError());
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    log("ActiveTexture 0, error=" + GLES20.glGetError());
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
                    log("BindTexture 1, error=" + GLES20.glGetError());
                }
                // Final binding for the swapped case, with unit 0 left active.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
            }
            log("time textures loaded at " + ((System.nanoTime() - ss) / 1000000.0) + "ms");
        }
        long ss = System.nanoTime();
        // Half the covered fraction, because VertexShader0 multiplies it by 1 + x, which reaches
        // 2.
        GLES20.glUniform2f(Program0_scrSize, scr1x*0.5f, scr1y*0.5f);
        log("set Program0_scrSize error="+GLES20.glGetError());
        vertexBuffer.position(0);
        // Triangle strip vertex count: 4 for one full-screen quad, 6 for two quads meeting at x =
        // 0.
        int ii = 2 * Pages + 2;
        if (Pages == 1) {
            vertexBuffer.put(new float[]{
                    -1, -1,
                    -1,  1,
                     1, -1,
                     1,  1,
            }).position(0);
        } else {
            vertexBuffer.put(new float[]{
                    -1, -1,
                    -1,  1,
                     0, -1,
                     0,  1,
                     1, -1,
                     1,  1,
            }).position(0);
        }
        // Two floats per vertex, stride 8 bytes, read from the start of the buffer.
        GLES20.glVertexAttribPointer(Program0_aPos, 2, GLES20.GL_FLOAT, false, 2*4, vertexBuffer.position(0));
        log("set VertexAttribPointer aPos, error="+GLES20.glGetError());
        GLES20.glEnableVertexAttribArray(Program0_aPos);
        log("EnableVertexAttribArray aPos, error="+GLES20.glGetError());
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, ii);
        log("DrawArrays error="+GLES20.glGetError());
        GLES20.glEnable(GLES20.GL_FRONT_FACE);
        log("enable FRONT_FACE error="+GLES20.glGetError());
        // Width of one cell: an arcLength of 216 over 64 cells gives 3.375 pixels.
        double arc = this.arcLength / NUMCELL;
        float slope = Slope[mode];
        // Signed shift of the fold ends; it is 0 in mode 0.
        float mShift = slope*height;
        // Page y runs from -pageHeight to +pageHeight around the screen center.
        double pageHeight = height / 2.0;
        double xd, xu, xd1, xd2, py1, py2;
        double yk1;
        double pageCurlIdx;
        int aPos2D, aPos3D;
        double py0Inner, py3Inner;
        if (Pages == 1) {
            GLES20.glUseProgram(Program1);
            log("UseProgram1 error="+GLES20.glGetError());
            aPos2D = Program1_aPos2D;
            aPos3D = Program1_aPos3D;
            // Column-major matrix. A flat vertex (z = 0) maps x to bend*(2x/width - 1) and y to
            // 2y/height, so a page from x = 0 to width fills the screen. A rotated z adds
            // VertShift*-2z/width to clip y and lowers w to heightMult - 2z/width, which gives the
            // perspective.
            GLES20.glUniformMatrix4fv(Program1_MP, 1, false, new float[]{
                            bend * heightMult*2/width, 0, 0, 0,
                            0, heightMult*2/height, 0, 0,
                            0, VertShift[mode]*-2/width, 0, -2f/width,
                            -bend * heightMult, 0, 0, heightMult
                    }, 0);
            log("set Progtam1_MP, error="+GLES20.glGetError());
            // Gives tc.x = x/bmpWidth from the left bitmap edge and tc.y = (height/2 -
            // y)/bmpHeight, so y = +pageHeight lands on bitmap row 0; tc.z is 0.
            GLES20.glUniformMatrix3fv(Program1_MT, 1, false, new float[]{bmpx1, 0, 0, 0, -bmpy1, 0, 0, scr1y*0.5f, 0}, 0);
            log("set Program1_MT, error="+GLES20.glGetError());
            // Covered fraction plus the border band size, used by the edge shading in
            // FragmentShader1.
            GLES20.glUniform4f(Program1_Size, scr1x, scr1y, BorderWidth*2/width, BorderWidth*2/height);
            log("set Program1_Size, error="+GLES20.glGetError());
            // Fold progress from the pull point: x/width, negated when bend is -1, plus 1.0 for
            // forward in mode 1, -0.15 for forward in mode 0, and 0.25 for backward.
            pageCurlIdx = (double) bend * x / width + (dir ? (mode == 1 ? 1.0 : -0.15) : 0.25);
        } else {
            GLES20.glUseProgram(Program2);
            log("UseProgram2 error="+GLES20.glGetError());
            aPos2D = Program2_aPos2D;
            aPos3D = Program2_aPos3D;
            // Same as the single-page MP but with no x offset: flat x maps to bend*2x/width, so a
            // page from 0 to pageWidth covers one half of the screen, the right half when bend is
            // 1.
            GLES20.glUniformMatrix4fv(Program2_MP, 1, false, new float[]{
                            bend * 2*heightMult/width, 0, 0, 0,
                            0, heightMult*2/height, 0, 0,
                            0, VertShift[mode]*-2/width, 0, -2f/width,
                            0, 0, 0, heightMult
                    }, 0);
            log("set Program2_MP, error="+GLES20.glGetError());
            // Gives tc.x = (x + width/2)/bmpWidth, measured from the middle of the covered area.
            // tc.z = (width/2 - x)/bmpWidth mirrors that into the left half for the back face, and
            // tc.y is computed as for one page.
            GLES20.glUniformMatrix3fv(Program2_MT, 1, false, new float[]{bmpx1, 0, -bmpx1, 0, -bmpy1, 0, scr1x*0.5f, scr1y*0.5f, scr1x*0.5f}, 0);
            log("set Program2_MT, error="+GLES20.glGetError());
            GLES20.glUniform4f(Program2_Size, scr1x, scr1y, BorderWidth*2/width, BorderWidth*2/height);
            log("set Program2_Size, error="+GLES20.glGetError());
            // x/width, with its sign set by bend, plus 1 in mode 1.
            pageCurlIdx = (double) bend * x / width + (mode == 1 ? 1 : 0);
        }
        //drawPage
        xd = (this.arcLength + this.pageWidth - mShift + y)*pageCurlIdx - this.arcLength;
        // xd is the fold's x at the y = -pageHeight end and xu is its x at the +pageHeight end; y
        // and mShift push them in opposite directions. Example: mode 0, pageWidth 540, arcLength
        // 216, y = 0 and pageCurlIdx 0.5 give (216 + 540) * 0.5 - 216 = 162 for both.
        xu = (this.pageWidth + this.arcLength + mShift - y)*pageCurlIdx - this.arcLength;
        // With xd2 no lower than -arcLength, the start cell xi below is at most 1 + 64 = 65, which
        // is past gx's limit of 64, so a fully clamped fold produces no curl cells.
        if (xd < -this.arcLength) {
            xd = -this.arcLength;
        }
        if (xu < -this.arcLength) {
            xu = -this.arcLength;
        }

        log("Xd="+xd+", Xu="+xu);
        vertexBuffer.position(0);
        // Which fold end lies further left decides whether the strip starts with the bottom or the
        // top vertex, and that flips its winding. The front-face rule is switched along with that
        // order. xd1 is always the smaller end, and py0Inner is its y.
        if (xd < xu) {
            GLES20.glFrontFace(GLES20.GL_CW);
            py0Inner = -pageHeight;
            xd1 = xd;
            xd2 = xu;
            py3Inner = pageHeight;
        } else {
            GLES20.glFrontFace(GLES20.GL_CCW);
            py0Inner = pageHeight;
            xd1 = xu;
            xd2 = xd;
            py3Inner = -pageHeight;
        }
        // Starting cell: the truncated value of 1 - xd2/arc. When xd2 is 0 or less, this puts the
        // fold's right end xd2 + xi*arc between 0 and arc. Example: xd2 = -20 and arc 3.375 give
        // 6, and -20 + 6 * 3.375 = 0.25.
        int xi = Math.max(0, (int)(1 - xd2/arc));
        // Last cell whose left end xd1 + gx*arc still lies inside the page, capped at NUMCELL;
        // (540 - 162)/3.375 = 112 is capped to 64.
        int gx = Math.min(NUMCELL, (int)((this.pageWidth - xd1)/arc));
        // The skipped cells' turn becomes a start rotation by xi*alpha about the y axis through x
        // = 0, written straight into the current buffer.
        double phi = xi*alpha;
        double[] m = currentMatrix[actualMatrix];
        m[10] = m[0] = Math.cos(phi);
        m[2] = Math.sin(phi);
        m[8] = -m[2];
        m[15] = 1;
        m[5] = 1;
        m[14] = m[13] = m[12] = m[11] = m[9] = m[7] = m[6] = m[4] = m[3] = m[1] = 0;
        // First rung: the corners at x = 0, flat (z = 0) with cell index 0, not passed through the
        // matrix.
        vertexBuffer.put(0f).put((float)py0Inner).put(0f).put(0f).put((float)py0Inner).put(0f);
        vertexBuffer.put(0f).put((float)py3Inner).put(0f).put(0f).put((float)py3Inner).put(0f);
        // Strip vertex count, starting with those two vertices.
        ii = 2;
        // Stays 1 until the corner pair has been inserted.
        int dd = 1;
        for (; xi <= gx; xi++) {
            // Each cell shifts the whole fold line right by xi*arc; py1 and py2 are its x at the
            // py0Inner and py3Inner ends.
            xd = xi*arc;
            py1 = xd+xd1;
            py2 = xd+xd2;
            // The first time the far end passes the page edge, one extra rung is added half a cell
            // back with (pageWidth, py3Inner) as its second vertex, without a rotation step, so
            // the strip reaches that page corner.
            if (dd != 0 && py2 > this.pageWidth) {
                yk1 = py1-arc/2;
                addVertices(yk1, py0Inner, this.pageWidth, py3Inner, false, xi);
                ii = ii + 2;
                dd = 0;
            }
            // Regular rung for cell xi, followed by one more rotation step.
            addVertices(py1, py0Inner, py2, py3Inner, true, xi);
            ii = ii + 2;
        }
        // The closing vertices at the page edge use the matrix after the last step, so the page
        // beyond the curl is drawn as one flat piece carried by the total rotation; with gx = 64
        // that is 65 steps, π in total.
        py2 = this.pageWidth;
        addVertex(py2, py0Inner, gx);
        ii++;
        // Adds the py3Inner corner, which is still missing when the far end never passed the edge.
        if (dd != 0) {
            addVertex(this.pageWidth, py3Inner, gx);
            ii++;
        }
        // Both attributes read the same interleaved buffer with a 24-byte stride: a2 starts at
        // float 0 and a3 at float 3.
        GLES20.glVertexAttribPointer(aPos2D, 3, GLES20.GL_FLOAT, false, 6*4, vertexBuffer.position(0));
        log("set VertexAttribPointer aPos2D, error="+GLES20.glGetError());
        GLES20.glEnableVertexAttribArray(aPos2D);
        log("EnableVertexAttribArray aPos2D, error="+GLES20.glGetError());
        // position(3) returns the buffer with its start moved three floats in, which is where the
        // rotated xyz begins.
        GLES20.glVertexAttribPointer(aPos3D, 3, GLES20.GL_FLOAT, false, 6*4, vertexBuffer.position(3));
        log("set VertexAttribPointer aPos3D, error="+GLES20.glGetError());
        GLES20.glEnableVertexAttribArray(aPos3D);
        log("EnableVertexAttribArray aPos3D, error="+GLES20.glGetError());
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, ii);
        log("DrawArrays error="+GLES20.glGetError());

        // Makes later frames skip the upload block until start clears the flag.
        setTexLoaded();
        log("Vertex: "+ii+", time="+((System.nanoTime()-ss)/1000000.0)+"ms");
    }

	/**
	 * Stores the pull point that the next onDrawFrame reads.
	 */
	void listTo(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Selects the per-mode constants and must be 0 or 1. arcLength keeps the previous mode's value
	 * until the next onSurfaceChanged or setSinglePage.
	 */
	public void setListMode(int mode) {
		log("setListMode ("+mode+")");
		this.mode = mode;
	}
	
	/**
	 * Switches between one and two pages and recomputes pageWidth and arcLength from the current
	 * width and mode.
	 */
	void setSinglePage(boolean singlePage) {
        Pages = singlePage ? 1 : 2;
        log("setSinglePage ("+singlePage+"), Pages="+Pages);
		this.pageWidth = (double) width / Pages;
        this.arcLength = this.pageWidth * ArcMult[mode];
	}
	
	/**
	 * Begins a turn with two bitmaps and their ids, and does nothing while a turn is running.
	 * Forward puts cf in bmp1 and ct in bmp2, backward the reverse, so in the straight texture
	 * case bmp1 is the one bound as t1.
	 */
	void start(AlBitmap cf, AlBitmap ct, boolean forward, long cfid, long ctid) {
        log("start("+cf+","+ct+","+forward+","+cfid+","+ctid+")");
        if (getStarted()) return;

        if (forward) {
            bmp1 = cf;
            bmp2 = ct;
            bmp1new = cfid;
            bmp2new = ctid;
        } else {
            bmp1 = ct;
            bmp2 = cf;
            bmp1new = ctid;
            bmp2new = cfid;
        }

        // Clearing the flag makes the next frame compare the recorded ids with the new ones and
        // upload what changed.
        clrTexLoaded();
        this.dir = forward;
        // Set last, so a frame that sees the started flag through the synchronized getter also
        // sees the bitmaps, ids and direction written above.
        setStarted();

        log("started");

    }
	
	/**
	 * Ends the turn, after which onDrawFrame returns without drawing; always returns true.
	 */
	public boolean stop() {
        clrStarted();
        log("stoped");
		return true;
	}
}
