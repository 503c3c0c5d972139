/*
 * Draws a textured quad covering the -1 to 1 square in X and Y. The constructor puts the corners
 * and texture coordinates into direct buffers and creates a TextureHelper. bindProgram picks the
 * shader and its handles, and enableAttribArrays turns on the two attributes. draw then selects
 * the program, binds the texture, sets the pointers, matrix and aspect uniforms, and draws the
 * four corners as a fan.
 */
package unnamed;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class ScreenQuad
{
	private int program;
	/**
	 * A stride of 0 means positions are tightly packed, three floats per corner.
	 */
	int vertexStride = 0, vertexCount = 4;
	public float aspectRatio = 1.0f;
	private int positionHandle = -1, mvpMatrixHandle = -1, aspectHandle = -1, texCoordHandle = -1;
	/**
	 * The corners run top-left, bottom-left, bottom-right, top-right, so a fan over them yields
	 * triangles 0,1,2 and 0,2,3.
	 */
	float[] vertices = { -1f, 1f, 0f, -1f, -1f, 0f, 1f, -1f, 0f, 1f, 1f, 0f };
	private short[] indices = { 0, 1, 2, 0, 2, 3 };
	/**
	 * V is 0 at the top corners, so the texture's first row maps to the top of the quad.
	 */
	float[] texCoords = { 0f, 0f, 0f, 1f, 1f, 1f, 1f, 0f };
	private FloatBuffer vertexBuffer, texCoordBuffer;

	public TextureHelper texture = null;

	public ScreenQuad()
	{
		// Initialize vertex buffer
		ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
		bb.order(ByteOrder.nativeOrder());
		vertexBuffer = bb.asFloatBuffer();
		vertexBuffer.put(vertices);
		((Buffer) vertexBuffer).position(0);

		ByteBuffer tb = ByteBuffer.allocateDirect(texCoords.length * 4);
		tb.order(ByteOrder.nativeOrder());
		texCoordBuffer = tb.asFloatBuffer();
		texCoordBuffer.put(texCoords);
		((Buffer) texCoordBuffer).position(0);

		texture = new TextureHelper();
	}

	public void bindProgram(int program)
	{
		this.program = program;
		int h;
		// Only replace handles the program actually provides
		if ((h = GLES20.glGetAttribLocation(this.program, "vPosition")) != -1) positionHandle = h;
		if ((h = GLES20.glGetUniformLocation(this.program, "uMVPMatrix")) != -1) mvpMatrixHandle = h;
		if ((h = GLES20.glGetUniformLocation(this.program, "uAspectRatio")) != -1) aspectHandle = h;
		if ((h = GLES20.glGetAttribLocation(this.program, "aTextureCoord")) != -1) texCoordHandle = h;
	}

	public void enableAttribArrays()
	{
		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glEnableVertexAttribArray(texCoordHandle);
	}

	public void draw(float[] mvpMatrix)
	{
		GLES20.glUseProgram(program);
		// Set active texture
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureId());

		GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
		// Send matrix and aspect ratio to the shader program

		GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
		GLES20.glUniform1f(aspectHandle, aspectRatio);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, vertexCount);
	}
}
