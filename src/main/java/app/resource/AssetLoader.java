/*
 * Opens a named asset through the framework's shared asset manager; on IOException it prints the
 * trace and returns null.
 */
package app.resource;

import java.io.IOException;
import java.io.InputStream;

public final class AssetLoader
{
	public static InputStream loadStream(String assetName)
	{
		InputStream stream = null;
		try
		{
			stream = com.yc.framework.core.GameResources.assets.open(assetName);
			
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return stream;
	}
}
