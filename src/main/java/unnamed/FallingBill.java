/*
 * Animates and draws one banknote particle on a curved mesh, with geometry, shader handles and
 * scratch matrices held statically and shared by every bill. uploadBuffers must run before the
 * first bindBuffers, allocateMatrices before the first update, and initShaderHandles before
 * enableAttribArrays. Each frame, bindBuffers must run before update and draw are called per bill.
 * update drives a timed state machine (WAITING, FADING_IN, FALLING, LANDED, FADING_OUT, plus a
 * RISING path) and builds the bill's mvMatrix and shadowMatrix. draw multiplies one of these by
 * the view-projection matrix and issues the draw call.
 */
package unnamed;

import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lansavan.fallingmoneywallpaper.OpenGLES2WallpaperService;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class FallingBill
{
    /**
     * Mesh data built once by buildGeometry and shared by all bills; GL reads the Buffer copies,
     * and the arrays only feed them.
     */
    public static float[] vertices = null, normals = null, texCoords = null;
    public static short[] indices = null;
    public static FloatBuffer vertexBuffer = null, normalBuffer = null;
    public static ShortBuffer indexBuffer = null;
    public static FloatBuffer texCoordBuffer = null;
    static int stride = 0;

    // Matrices to be sent to the shader program
    static float[] modelMatrix = null, shadowModelMatrix = null, mvpMatrix = null;
    public int textureId = -1;
    /**
     * Shared tuning: scale sizes X and Z, speedFactor is added to each bill's fallSpeed,
     * spinFactor only speeds the orbit about the pivot, and depthOffset shifts each new Z.
     */
    public static float scale = 1.0f, speedFactor = 1.0f, spinFactor = 1.0f, depthOffset = 0;
    /**
     * Milliseconds a landed bill waits before fading out, checked only in continuous mode.
     */
    public static long clearInterval = 0;
    /**
     * shadowed goes to the shader as u_IsShadowed; this shadowsEnabled only decides whether
     * tiltFactor follows height, apart from the renderer's own flag.
     */
    public static boolean shadowed = true, shadowsEnabled = true;
    public static float shadowFalloff = 20.0f;

    public static float[] startPosition = {10, 34, 8};
    private static int program, positionHandle, texCoordHandle, normalHandle, mvpMatrixHandle,
            texScaleHandle, texPositionHandle, shadowAlphaHandle, isShadowedHandle, alphaHandle;
    /**
     * Shared by all bills: fallDuration sets the FADING_IN length, fadeDuration times FADING_OUT
     * and the tail of RISING, and lifeDuration times the whole of RISING.
     */
    private static long fallDuration = 1000, fadeDuration = 1000, lifeDuration = 5000;
    private int textureIndex;
    private long startTime;
    int state;
    private long elapsed;
    /**
     * Ranges from 0 to 1 and scales both the Z tilt and the final Y scale, so 0 lays the bill
     * flat.
     */
    private float tiltFactor;
	private float height;
    private float[] texOffset = {0, 0};

    // Per-particle position and motion
    private float[] position = {10, 34, 8}; //starting position of the individual particle.
    private float pivotOffset = 4, // distance from the pivot point the particle is drawn at
            tiltAngle = 20, // tilt around the z axis
            fallSpeed = 0, // falling speed along the Y axis.
            spinSpeed = 2, // speed at which particle spins horizontally.
 alpha = 1; // particle opacity
    public float[] rotationSpeeds = {0, 0, 0};
    public float driftSpeed = 0;
    public boolean active;
    /**
     * Per-bill results of update read by draw; unlike the static matrices, they survive while
     * other bills update.
     */
    float[] shadowMatrix, mvMatrix;
    public float shadowAlpha;
    public Point gridCell;

    private float clampedHeight = 0.0f; // height clamped to at most 1

    private long launchDelay = 0;

    private long startFrame = clearInterval;

	public FallingBill()
	{
		// Set default state
		state = ParticleState.FALLING;
		active = false;
		shadowMatrix = new float[16];
		mvMatrix = new float[16];
		gridCell = new Point();
	}

    /**
     * update writes into these three shared matrices, so this must run first; repeat calls keep
     * the existing arrays.
     */
    public static void allocateMatrices()
    {
        if (mvpMatrix == null) mvpMatrix = new float[16];
        if (modelMatrix == null) modelMatrix = new float[16];
        if (shadowModelMatrix == null) shadowModelMatrix = new float[16];
    }

    /**
     * Caches locations from the linked program p; GL returns -1 for names the program lacks.
     */
    public static void initShaderHandles(int p)
    {
        program = p;
        positionHandle = GLES20.glGetAttribLocation(program, "vPosition");
        normalHandle = GLES20.glGetAttribLocation(program, "vNormal");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        texScaleHandle = GLES20.glGetUniformLocation(program, "uTexScale");
        texPositionHandle = GLES20.glGetUniformLocation(program, "uTexPosition");
        shadowAlphaHandle = GLES20.glGetUniformLocation(program, "u_ShadowAlpha");
        isShadowedHandle = GLES20.glGetUniformLocation(program, "u_IsShadowed");
        alphaHandle = GLES20.glGetUniformLocation(program, "u_Alpha");
    }

    public static void enableAttribArrays()
    {
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glEnableVertexAttribArray(normalHandle);
    }

    /**
     * draw neither sets pointers nor selects the program, so this must run before drawing bills in
     * a frame.
     */
    public static void bindBuffers()
    {
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, stride, vertexBuffer);
        GLES20.glVertexAttribPointer(normalHandle, 3, GLES20.GL_FLOAT, false, 0, normalBuffer);

        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glUseProgram(program);
    }

    public void update()
    {
        // Advances the particle's animation and rebuilds its matrices.
        elapsed = FallingMoneyRenderer.nowMillis - startTime;

        // launching particles are invisible.
        if (state == ParticleState.WAITING)
        {
            if (elapsed > launchDelay)
            {
                setState(ParticleState.FADING_IN);
                // setState just reset startTime, so this pass runs FADING_IN with elapsed near 0,
                // giving alpha near 0 in the same frame.
                this.update();
            }
            return;
        }

        // Particle is fading back in.
        else if (state == ParticleState.FADING_IN)
        {
            // Alpha ramps up while the bill already falls; for example, 250 ms into a 1000 ms fade
            // gives 0.25.
            if (elapsed >= fallDuration)
        	{
        		// Set directly instead of through setState, so startTime is kept and the height
        		// formula continues without a jump.
        		state = ParticleState.FALLING;
        		alpha = 1.0f; // fully faded in
        	}
			else alpha = (float) elapsed / fallDuration;
        }

        // Particle is finished and is waiting to be reset.
        else if (state == ParticleState.LANDED)
        {
            if (FallingMoneyRenderer.continuousMode && elapsed > clearInterval) setState(ParticleState.FADING_OUT);
            return;
        }

        // Particle is fading out.
        else if (state == ParticleState.FADING_OUT)
        {
            if (elapsed > fadeDuration) setState(ParticleState.WAITING);
            else alpha = 1.0f - (float)elapsed / fadeDuration;
            return;
        }

        // Rising particles fade out at the end of their life.
        else if (state == ParticleState.RISING)
        {
            // Alpha drops linearly over the last fadeDuration; lifeDuration 5000, fadeDuration
            // 1000 and elapsed 4500 give 0.5.
            if (elapsed > lifeDuration - fadeDuration) alpha = (float) (lifeDuration - elapsed) / fadeDuration;

            if (elapsed > lifeDuration)
            {
                setState(ParticleState.WAITING);
                return;
            }
            // rise at 1.5 times the falling speed
            height = 1.5f * elapsed * (fallSpeed + speedFactor) / 100;
        }
        if (state == ParticleState.FALLING || state == ParticleState.FADING_IN)
        {
            // The bill falls at (fallSpeed + speedFactor) / 100 units per ms; from 34 with 0.5 and
            // 1, it reaches 0 after about 2267 ms.
            height = position[1] - elapsed * (fallSpeed + speedFactor) / 100; // current height
            if (height < 0.0f) height = 0.0f;
        }

        if ((clampedHeight = height) > 1.0f) clampedHeight = 1.0f;
        else if (clampedHeight <= 0.0f && (state == ParticleState.FALLING || state == ParticleState.FADING_IN)) // particle has hit the ground
        {
        	// Stores this bill's gridCell at index activeParticleCount in particleSlots and
        	// increments the count before setState(LANDED) checks it.
        	FallingMoneyRenderer.particleSlots.set(FallingMoneyRenderer.activeParticleCount++, gridCell);
            setState(ParticleState.LANDED);
        }

        // Tilt is full above 15 units and shrinks linearly below that, so height 7.5 gives 0.5;
        // near 0 it also flattens the curve through the Y scale.
        if (shadowsEnabled)
        {
            // rising particles keep full tilt.
            if (state == ParticleState.RISING) tiltFactor = 1;
            else tiltFactor = (height > 15 ? 1 : (height < 0.01 ? 0 : height / 15));
        }
        else tiltFactor = 0;

        // if the particle stops moving down from collision, stop drifting.
        if (state != ParticleState.LANDED && state != ParticleState.FADING_OUT) position[0] += driftSpeed * height * 3 * 2;

        // The shadow sits at Y 0 under the bill with the same horizontal shift: xOffset 0 gives
        // -17.5, 0.5 gives 0 and 1 gives 17.5.
        if (FallingMoneyRenderer.shadowsEnabled)
        {
            Matrix.setIdentityM(shadowModelMatrix, 0);
            Matrix.translateM(shadowModelMatrix, 0, position[0] + (OpenGLES2WallpaperService.xOffset - 0.5f) * 35, 0, position[2]);
        }

        // setting up matrices
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(mvpMatrix, 0);

        Matrix.translateM(mvpMatrix, 0, position[0] + (OpenGLES2WallpaperService.xOffset - 0.5f) * 35, height, position[2]);
        // Android Matrix multiplies on the right, so vertices get these steps last to first: self
        // spin or RISING tumble, Z tilt, pivotOffset shift, then the orbit about Y.
        Matrix.rotateM(modelMatrix, 0, spinSpeed * elapsed * 0.01f * spinFactor, 0.0f, 1.0f, 0.0f);
        Matrix.translateM(modelMatrix, 0, pivotOffset, 0.0f, 0.0f);
        Matrix.rotateM(modelMatrix, 0, tiltFactor * tiltAngle, 0.0f, 0.0f, 1.0f);
        if (state == ParticleState.RISING)
        {
            Matrix.rotateM(modelMatrix, 0, rotationSpeeds[0] * height, 1.0f, 0.0f, 0.0f);
            Matrix.rotateM(modelMatrix, 0, rotationSpeeds[1] * height, 0.0f, 1.0f, 0.0f);
            Matrix.rotateM(modelMatrix, 0, rotationSpeeds[2] * height, 0.0f, 0.0f, 1.0f);
        }
        else Matrix.rotateM(modelMatrix, 0, spinSpeed * elapsed * 0.1f, 0.0f, 1.0f, 0.0f);
        Matrix.multiplyMM(mvMatrix, 0, mvpMatrix, 0, modelMatrix, 0);
        Matrix.scaleM(mvMatrix, 0, mvMatrix, 0, scale, 1.0f, scale);

        if (FallingMoneyRenderer.shadowsEnabled)
        {
            Matrix.multiplyMM(shadowMatrix, 0, shadowModelMatrix, 0, modelMatrix, 0);
            // Height 10 with falloff 20 gives 0.5 and widens the shadow to 1.25 times scale; at
            // ground level it caps at 0.99 and about scale.
            shadowAlpha = 1 - height / shadowFalloff; // shadows vanish above shadowFalloff
            if (shadowAlpha > 0.99f) shadowAlpha = 0.99f;
            float scaleX = scale * (1.5f - shadowAlpha / 2.0f);
            Matrix.scaleM(shadowMatrix, 0, shadowMatrix, 0, scaleX, scale * tiltFactor, scaleX);
        }

        // The mesh's curve lives in Y, so scaling by scale * tiltFactor flattens the bill as it
        // lands; RISING bills keep their shape.
        if (state != ParticleState.RISING) Matrix.scaleM(mvMatrix, 0, mvMatrix, 0, 1, scale * tiltFactor, 1);
    }

	public void draw(float[] vpMatrix)
	{
		if (state == ParticleState.WAITING) return;

		// One method serves both the shadow pass and the normal pass, chosen by the renderer's
		// drawingShadows flag, and each pass overwrites the shared mvpMatrix.
		if (FallingMoneyRenderer.drawingShadows)
		{
			// Ground sprites do not have a shadow
			if (shadowAlpha <= 0.0f || !FallingMoneyRenderer.shadowsEnabled || state == ParticleState.LANDED || state == ParticleState.FADING_OUT) return;
			Matrix.multiplyMM(mvpMatrix, 0, vpMatrix, 0, shadowMatrix, 0);
		}
		else
		{
			// Don't bother rendering particles if they're fully transparent
			if (alpha <= 0.0f) return;
			Matrix.multiplyMM(mvpMatrix, 0, vpMatrix, 0, mvMatrix, 0);
		}

		// Set active texture
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

		// Send texture data to the shader program
		GLES20.glUniform2f(texScaleHandle, AdManager.atlasSize[0], AdManager.atlasSize[1]);
		GLES20.glUniform2f(texPositionHandle, texOffset[0], texOffset[1]);

		if (FallingMoneyRenderer.drawingShadows)
		{
			GLES20.glUniform1f(shadowAlphaHandle, shadowAlpha);
		}
		else
		{
			GLES20.glUniform1f(alphaHandle, alpha);
			GLES20.glUniform1f(shadowAlphaHandle, 1);
			GLES20.glUniform1f(isShadowedHandle, shadowed ? 1 : 0);
		}

		GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
		// Draws every index in the shared buffer, which is 60 for the 3 by 6 grid.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);
	}

    public boolean isFinished()
    {
        return (state == ParticleState.LANDED || state == ParticleState.FADING_OUT);
    }

    /**
     * Each state change restarts the clock, so elapsed in update counts from the switch.
     */
    public void setState(int s)
    {
        state = s;

        startTime = FallingMoneyRenderer.nowMillis;
        // launching
        if (state == ParticleState.WAITING) reset();
	    else if (state == ParticleState.FADING_IN) alpha = 0.0f;
	    else if (state == ParticleState.LANDED)
	    {
		    // When landings reach twice particlesAmount, the excess is removed; for example, 100
		    // landings with an amount of 50 removes 50.
		    if (FallingMoneyRenderer.activeParticleCount >= FallingMoneyRenderer.particlesAmount * 2) FallingMoneyRenderer.removeParticles(FallingMoneyRenderer.activeParticleCount - FallingMoneyRenderer.particlesAmount);
	    }
	    // These drift sideways, rise and fade out.
	    else if (state == ParticleState.RISING)
	    {
		    alpha = 1;
		    driftSpeed = FallingMoneyRenderer.backgroundDelta;
	    }
    }

    public int pickTextureCoords(int min, int max)
    {
        // Rounding makes both ends half as likely; with min 0 and max 3, 0 needs random below 1/6
        // and 3 needs random of 5/6 or more.
        textureIndex = (int) (Math.round((max - min) * Math.random()) + min);

        // Set the texture index offset
        texOffset[0] = textureIndex % 2 / AdManager.atlasSize[0];
        // Two cells per row, so index 3 is column 1, row 1, before particleValue may override the
        // row.
        texOffset[1] = textureIndex / 2;

        // Pick the texture row from the particleValue setting.
        if (FallingMoneyRenderer.particleValue == 1) texOffset[1] = 0.0f;
        else if (FallingMoneyRenderer.particleValue == 2) texOffset[1] = 1.0f;
        else if (FallingMoneyRenderer.particleValue == 3)
            texOffset[1] = (Math.random() < 0.5) ? 0.0f : 1.0f;
        else if (FallingMoneyRenderer.particleValue == 4) texOffset[1] = 2.0f;
        else if (FallingMoneyRenderer.particleValue == 5)
        {
	        // row 1 becomes row 0 or 2
            if (texOffset[1] == 1.0f) texOffset[1] = (Math.random() < 0.5) ? 0.0f : 2.0f;
        }
        else if (FallingMoneyRenderer.particleValue == 6)
        {
	        // row 0 becomes row 1 or 2
            if (texOffset[1] == 0.0f) texOffset[1] = (Math.random() < 0.5) ? 1.0f : 2.0f;
        }
        texOffset[1] /= AdManager.atlasSize[1];

        return (textureIndex);
    }

    public void reset()
    {
        // X falls in [-25, 25), Y is the start height, and Z falls in [-8, 7) plus depthOffset.
        position[0] = (float) (-25 + Math.random() * 50);
        position[1] = startPosition[1];
        position[2] = (float) (-8 + Math.random() * 15) + depthOffset;
        fallSpeed = (float) (Math.random() * 1.5f);
        spinSpeed = (float) (-4 + Math.random() * 8);
	    // Magnitudes below 1 are pushed to 1 with the same sign, so 0.3 becomes 1 and -0.5 becomes
	    // -1.
	    if (spinSpeed >= 0) {if (spinSpeed < 1) spinSpeed = 1; }
	    else if (spinSpeed > -1)spinSpeed = -1;

	    rotationSpeeds[0] = (float) (Math.random() * spinSpeed * 3);
	    rotationSpeeds[1] = (float) (Math.random() * spinSpeed * 3);
	    rotationSpeeds[2] = (float) (Math.random() * spinSpeed * 3);
        // Whole steps of 150 ms, so particlesAmount 20 gives 0 to 2850 ms.
        launchDelay = ((long) (Math.random() * FallingMoneyRenderer.particlesAmount)) * 150;
        alpha = 1.0f;
	    driftSpeed = 0;
        fallDuration = (long) (1000 / Math.pow(Math.max(speedFactor, 1), 0.4f)); // speed factors below 1 use the base duration
    }

	// Build arrays for vertex coords, normals, texture coords and triangle indices
	// of a grid with the given number of rows (tesselation) and columns (size).
	private static void buildGeometry(int tesselation, int size)
	{
        vertices = new float[size * tesselation * 3];
        normals = new float[size * tesselation * 3];
        texCoords = new float[size * tesselation * 3];
        indices = new short[(size - 1) * 6 * (tesselation - 1)];

        // The grid spans 10 units per axis; with 6 columns, X runs from -5 to about 3.33 in steps
        // of 1.67.
        float vertexStepX = 10 / (float) size;
        float vertexStepY = 10 / (float) tesselation;

        float originX = ((float) size / 2);
        float originY = ((float) tesselation / 2);
        int vertex = 0;
        int texture = 0;
        short index = 0;

        for (int y = 0; y < tesselation; y++)
        {
            for (int x = 0; x < size; x++)
            {
	            vertices[vertex++] = (x - originX) * vertexStepX;
                texCoords[texture++] = (x / ((float) size - 1));
                // Y forms a bowl from the summed squared normalized distances to the grid origin,
                // which is 2 at the first corner of a 3 by 6 grid.
                vertices[vertex++] = (float) (Math.pow(2 * (x - originX) / size, 2) + Math.pow(2 * (y - originY) / tesselation, 2));
                texCoords[texture++] = (y / ((float) tesselation - 1));
                vertices[vertex++] = (y - originY) * vertexStepY;
            }
        }

        index = 0;
        short vert = 0, next = (short) size;
        // vert is each quad's first point and next the point one row later; the first quad of 6
        // columns gives 0,1,6 and 6,1,7.
        for (int y = 0; y < tesselation - 1; y++)
        {
            for (int x = 0; x < size - 1; x++)
            {
                // First Triangle
	            indices[index++] = vert;
	            indices[index++] = ++vert;
	            indices[index++] = next;
                // Second Triangle
	            indices[index++] = next;
	            indices[index++] = vert;
	            indices[index++] = ++next;
            }
            // Skips the row's last point so both counters start the next row, turning 5 and 11
            // into 6 and 12.
            vert++;
            next++;
        }

        // All normals point straight up
        index = 0;
        for (int i = 0; i < (size * tesselation * 3); i += 3)
        {
	        normals[index++] = 0;
            normals[index++] = 1;
            normals[index++] = 0;
        }
	}

    // Update buffer data
    public static void uploadBuffers()
    {
        // Build shape data
        int rows = 3, columns = 6;
        buildGeometry(rows, columns);

        // Create data buffers
        ByteBuffer bb = ByteBuffer.allocateDirect(FallingBill.vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FallingBill.vertexBuffer = bb.asFloatBuffer();
	    // put leaves the position at the end, so it is rewound next for GL; the Buffer cast binds
	    // to Buffer.position, which every Java runtime has.
	    FallingBill.vertexBuffer.put(FallingBill.vertices);
	    ((Buffer) FallingBill.vertexBuffer).position(0);
	    ByteBuffer dlb = ByteBuffer.allocateDirect(FallingBill.indices.length * 2);
	    dlb.order(ByteOrder.nativeOrder());
	    FallingBill.indexBuffer = dlb.asShortBuffer();
	    FallingBill.indexBuffer.put(FallingBill.indices);
	    ((Buffer) FallingBill.indexBuffer).position(0);
	    ByteBuffer tb = ByteBuffer.allocateDirect(FallingBill.texCoords.length * 4);
	    tb.order(ByteOrder.nativeOrder());
	    FallingBill.texCoordBuffer = tb.asFloatBuffer();
	    FallingBill.texCoordBuffer.put(FallingBill.texCoords);
	    ((Buffer) FallingBill.texCoordBuffer).position(0);
	    ByteBuffer nb = ByteBuffer.allocateDirect(FallingBill.normals.length * 4);
	    nb.order(ByteOrder.nativeOrder());
	    FallingBill.normalBuffer = nb.asFloatBuffer();
	    FallingBill.normalBuffer.put(FallingBill.normals);
	    ((Buffer) FallingBill.normalBuffer).position(0);
    }

    // Shifts the animation start time by the given amount.
    public void advanceTime(long howMuch)
    {
        // Moving startTime forward by a gap keeps elapsed, and so height and alpha, from jumping
        // by that gap.
        startTime += howMuch;
    }

    /**
     * Sets speedFactor and recomputes the shared fallDuration, e.g. 2 gives 1000 / 2^0.4 ≈ 757 ms.
     */
    public static void setSpeedFactor(float v)
    {
        speedFactor = v;
        fallDuration = (long) (1000 / Math.pow(Math.max(speedFactor, 1), 0.4f)); // speed factors below 1 use the base duration
    }

	public static void setSpinFactor(float f)
	{
		// Only affects the orbit rotation in update, not the self spin.
		spinFactor = f;
	}
}
