/*
 * Builds and refreshes one column of FallingBill particles that share one texture. configure
 * stores the context and pack name. loadTextures loads the pack's ETC texture through
 * TextureHelper and gives its id to any existing bills. createParticles makes count bills, each
 * with a random atlas cell, a WAITING launch and gridCell (column, index), and resetParticles
 * repicks cells and relaunches each bill.
 */
package unnamed;

import android.content.Context;

import java.util.Vector;

public class ParticleSpawner
{
	public static String packsPath = "textures/packs/";
	String packName;
	private Context context;
	public Vector<FallingBill> particles;
	int column;
	TextureHelper textureLoader = null;

	ParticleSpawner()
	{
		particles = null;
	}

	public void configure(Context context, String packName)
	{
		this.packName = packName;
		this.context = context;
	}

	public void createParticles(int count)
	{
		particles = new Vector<FallingBill>();
		// setSize fills the vector with nulls so set(y, p) has a slot for each index.
		particles.setSize(count);
		for (int y = 0; y < count; y++)
		{
			FallingBill p = new FallingBill();
			p.pickTextureCoords(0, FallingMoneyRenderer.textureCount - 1);
			if (textureLoader != null) p.textureId = textureLoader.getTextureId();
			p.setState(ParticleState.WAITING);
			p.gridCell.x = column;
			p.gridCell.y = y;

			particles.set(y, p);
		}
	}

	public void resetParticles()
	{
		for (FallingBill p : particles)
		{
			p.pickTextureCoords(0, FallingMoneyRenderer.textureCount - 1);
			p.setState(ParticleState.WAITING);
		}
	}

	public void loadTextures(Context c)
	{
		context = c;
		if (textureLoader != null) textureLoader.clearTexture();
		else textureLoader = new TextureHelper();
		textureLoader.loadEtcTexture(context, packsPath + packName + "/" + packName + ".pkm");
		if (particles != null) for (FallingBill p : particles) p.textureId = textureLoader.getTextureId();
	}
}
