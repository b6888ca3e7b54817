/*
 * Holds the potion sizes, wall block and wall and region switches that the listener reads through
 * a static reference, with built-in values that apply until loadConfigs runs. loadConfigs writes
 * the default config file if none exists, otherwise merges in defaults, then overwrites every
 * field from config.yml.
 */
package norratia.potionprotect;

import org.bukkit.configuration.file.FileConfiguration;

public class PotionProtectConfigManager
{

	private PotionProtection plugin;

	public int pot1size = 16;
	public int pot2size = 20;
	public int pot3size = 30;
	public int wallMaterial = 85;
	public boolean removeWall = true;
	public boolean useWall = true;
	public boolean overrideGlobalRegions = false;

	PotionProtectConfigManager( PotionProtection plugin )
	{
		this.plugin = plugin;
	}

	public void loadConfigs( )
	{
		if ( !FileIO.checkFile( "/PotionProtect/", "config.yml" ) )
		{
			plugin.saveDefaultConfig( );
		}
		else
		{
			// With an existing file, defaults are copied in so keys missing from it still resolve.
			plugin.getConfig( ).options( ).copyDefaults( true );
		}
		FileConfiguration configs = plugin.getConfig( );
		
		// Each key read here replaces the initial field value, so these names must match the keys
		// in config.yml exactly.
		pot1size = configs.getInt( "pot 1 size" );
		pot2size = configs.getInt( "pot 2 size" );
		pot3size = configs.getInt( "pot 3 size" );
		wallMaterial = configs.getInt( "wall block ID" );
		removeWall = configs.getBoolean( "remove wall" );
		useWall = configs.getBoolean( "use walls" );
		overrideGlobalRegions = configs.getBoolean( "override global regions" );
	}
}
