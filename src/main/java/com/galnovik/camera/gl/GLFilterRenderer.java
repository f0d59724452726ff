/*
 * Renders in two passes that share framebuffer and texture slots: drawToFramebuffer puts the
 * camera frame into the first framebuffer's texture, then applyFilter or drawTexture runs the
 * colour-matrix shader over a 2D texture. Calls need an order on the GL thread: loadPrograms and
 * createFramebuffer once a context exists, recreateTexture on each size change, then
 * drawToFramebuffer before applyFilter for every frame. The constructor only rearranges the filter
 * table and makes no GL call, so it can run before any context exists.
 */
package com.galnovik.camera.gl;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.galnovik.camera.util.ErrorLogger;
import com.galnovik.camera.util.ImageUtils;
import com.galnovik.camera.util.TextureLoader;

import java.nio.FloatBuffer;

/**
 * Draws the camera's external texture into an off-screen framebuffer, then that framebuffer's
 * texture through one of the filters of ImageUtils.FILTERS, in OpenGL ES 2.0. Runs on the GL
 * thread.
 */
public class GLFilterRenderer {

	private static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
			+ "attribute vec2 aTexCoord;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "void main() {\n"
			+ "  gl_Position = aPosition;\n"
			+ "  vTexCoord = aTexCoord;\n"
			+ "}\n";

	private static final String CAMERA_FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
			+ "precision mediump float;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "uniform samplerExternalOES uTexture;\n"
			+ "void main() {\n"
			+ "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
			+ "}\n";

	private static final String FILTER_FRAGMENT_SHADER = "precision mediump float;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "uniform sampler2D uTexture;\n"
			+ "uniform mat3 uMatrix;\n"
			+ "uniform vec3 uOffset;\n"
			+ "void main() {\n"
			+ "  vec4 color = texture2D(uTexture, vTexCoord);\n"
			+ "  gl_FragColor = vec4(clamp(uMatrix * color.rgb + uOffset, 0.0, 1.0), color.a);\n"
			+ "}\n";

	private int cameraProgram;
	private int filterProgram;
	// 0 holds the camera frame, 1 takes off-screen filter passes
	private final int[] framebuffers = new int[2];
	/**
	 * Colour attachments of the matching framebuffers; index 0 is the source that applyFilter
	 * samples.
	 */
	private final int[] textures = new int[2];
	// each filter's matrix in GLSL's column-major order, and its offset
	private final float[][] matrices = new float[9][9];
	private final float[][] offsets = new float[9][3];

	public GLFilterRenderer(Context context) {
		for (int i = 0; i < 9; i++) {
			for (int row = 0; row < 3; row++) {
				for (int column = 0; column < 3; column++) {
					// Transposes each row-major table entry into column-major order for
					// glUniformMatrix3fv with transpose false; sepia's row 0, column 1 (0.769)
					// lands at index 3, so uMatrix * rgb gives the same sums as the table.
					matrices[i][column * 3 + row] = ImageUtils.FILTERS[i][row][column];
				}
				// The offset stays in 0-to-1 colour units, as the shader's colours are, where the
				// in-memory filter multiplies the same entry by 255.
				offsets[i][row] = ImageUtils.FILTERS[i][row][3];
			}
		}
	}

	public void loadPrograms() {
		cameraProgram = createProgram(VERTEX_SHADER, CAMERA_FRAGMENT_SHADER);
		filterProgram = createProgram(VERTEX_SHADER, FILTER_FRAGMENT_SHADER);
	}

	public void createFramebuffer(int width, int height) {
		// Framebuffer names are generated once here; later size changes go through
		// recreateTexture, which reuses them.
		GLES20.glGenFramebuffers(2, framebuffers, 0);
		recreateTexture(width, height);
	}

	public void recreateTexture(int width, int height) {
		// A zero first id means no textures exist yet; otherwise both old ones are deleted before
		// new ones replace them.
		if (textures[0] != 0) {
			GLES20.glDeleteTextures(2, textures, 0);
		}
		for (int i = 0; i < 2; i++) {
			textures[i] = TextureLoader.createTexture(GLES20.GL_TEXTURE_2D);
			// Null data allocates width by height RGBA storage without uploading pixels, on the
			// texture createTexture left bound.
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
					GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[i]);
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
					GLES20.GL_TEXTURE_2D, textures[i], 0);
		}
		// Rebinding 0 sends later drawing to the default framebuffer.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	/**
	 * Draws the camera frame into the first framebuffer.
	 */
	public void drawToFramebuffer(int oesTextureId, FloatBuffer vertices, FloatBuffer texCoords) {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
		GLES20.glUseProgram(cameraProgram);
		draw(cameraProgram, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId, vertices, texCoords);
	}

	/**
	 * Draws the first framebuffer's texture through the filter, on the screen or, left bound,
	 * into the second framebuffer.
	 */
	public void applyFilter(FloatBuffer vertices, FloatBuffer texCoords, int filterIndex,
			boolean toScreen) {
		// With toScreen false the filtered result goes into textures[1].
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, toScreen ? 0 : framebuffers[1]);
		drawFiltered(textures[0], vertices, texCoords, filterIndex);
	}

	/**
	 * Draws a 2D texture through the filter on the screen.
	 */
	public void drawTexture(int textureId, FloatBuffer vertices, FloatBuffer texCoords,
			int filterIndex) {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		drawFiltered(textureId, vertices, texCoords, filterIndex);
	}

	private void drawFiltered(int textureId, FloatBuffer vertices, FloatBuffer texCoords,
			int filterIndex) {
		GLES20.glUseProgram(filterProgram);
		// Uniform locations are looked up on every draw; filterIndex must be 0 to 8 for both
		// arrays.
		GLES20.glUniformMatrix3fv(GLES20.glGetUniformLocation(filterProgram, "uMatrix"), 1, false, matrices[filterIndex], 0);
		GLES20.glUniform3fv(GLES20.glGetUniformLocation(filterProgram, "uOffset"), 1, offsets[filterIndex], 0);
		draw(filterProgram, GLES20.GL_TEXTURE_2D, textureId, vertices, texCoords);
	}

	private void draw(int program, int target, int textureId, FloatBuffer vertices,
			FloatBuffer texCoords) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(target, textureId);
		// The sampler reads unit 0, the unit made active above.
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
		int position = GLES20.glGetAttribLocation(program, "aPosition");
		int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
		GLES20.glEnableVertexAttribArray(position);
		GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertices);
		GLES20.glEnableVertexAttribArray(texCoord);
		GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
		// Four vertices as a triangle strip, each with two floats of position and two of texture
		// coordinate, so each buffer needs at least eight floats.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(position);
		GLES20.glDisableVertexAttribArray(texCoord);
	}

	private int createProgram(String vertexSource, String fragmentSource) {
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
		GLES20.glLinkProgram(program);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		// A failed link is logged with the program's info log, and the id is returned either way.
		if (status[0] != GLES20.GL_TRUE) {
			ErrorLogger.error("GLFilterRenderer", GLES20.glGetProgramInfoLog(program));
		}
		return program;
	}

	private int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		// Compile status 0 means failure; the log is written and the shader id is still returned.
		if (status[0] == 0) {
			ErrorLogger.error("GLFilterRenderer", GLES20.glGetShaderInfoLog(shader));
		}
		return shader;
	}
}
