/*
 * Turns thrown splash potions into protected zones and blocks interaction inside zones the player
 * has no rights to. A potion throw is a PlayerInteractEvent, so onPlayerPotionThrow reads the held
 * potion's durability, checks permissions and the zone limit, and records the zone size in the
 * plugin's toggles map under the player's name. onProjectileHit later reads that size, checks the
 * area against WorldGuard and existing zones, then builds the wall, region and zone records and
 * resets the toggle to 0. onPlayerInteractInZone also runs on every interaction and looks zones up
 * by index in the plugin's zone list.
 */
package norratia.potionprotect;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerListener implements Listener
{
	private PotionProtection plugin;
	PlayerListener( PotionProtection plugin )
	{
		this.plugin = plugin;
	}
	@EventHandler
	public void onPlayerInteractInZone( PlayerInteractEvent event )
	{
		Player player = event.getPlayer( );
		// Zone bounds are compared on X and Z only, so height never matters.
		int playerX, playerZ, targetX = 0, targetZ = 0, targetFaceX = 0, targetFaceZ = 0;
		boolean isTargetBlock = true;
		playerX = player.getLocation( ).getBlockX( );
		playerZ = player.getLocation( ).getBlockZ( );
		// A clicked block is tested itself and then through the block on the clicked face, so
		// placing against a block just outside a zone is still caught; with no block, the player's
		// own position is used.
		if ( event.getClickedBlock( ) != null )
		{
			targetFaceX = event.getClickedBlock( )
					.getRelative( event.getBlockFace( ) ).getLocation( ).getBlockX( );
			targetFaceZ = event.getClickedBlock( )
					.getRelative( event.getBlockFace( ) ).getLocation( ).getBlockZ( );
			targetX = event.getClickedBlock( ).getLocation( ).getBlockX( );
			targetZ = event.getClickedBlock( ).getLocation( ).getBlockZ( );
		}
		else
			isTargetBlock = false;
		boolean isInProtectedZone = false;
		int zoneIndex = 0;
		ArrayList<Rectangle> rectangles = plugin.getZones( );
		// The first matching zone wins; Top and Bottom bound the Z axis.
		for ( int i = 0; i < rectangles.size( ); i++ )
		{
			int Left = rectangles.get( i ).Left;
			int Top = rectangles.get( i ).Top;
			int Right = rectangles.get( i ).Right;
			int Bottom = rectangles.get( i ).Bottom;
			if ( isTargetBlock )
			{
				if ( ( targetX >= Left && targetX <= Right )
						&& ( targetZ >= Top && targetZ <= Bottom ) )
				{
					isInProtectedZone = true;
					zoneIndex = i;
					break;
				}
				else if ( ( targetFaceX >= Left && targetFaceX <= Right )
						&& ( targetFaceZ >= Top && targetFaceZ <= Bottom ) )
				{
					isInProtectedZone = true;
					zoneIndex = i;
					break;
				}
			}
			else
			{
				if ( ( playerX >= Left && playerX <= Right )
						&& ( playerZ >= Top && playerZ <= Bottom ) )
				{
					isInProtectedZone = true;
					zoneIndex = i;
					break;
				}
			}
		}
		// Operators, the owner and anyone in the zone's friend list pass; the owner is also stored
		// as that list's first name.
		if ( isInProtectedZone && !player.isOp( ) )
		{
			String currentZoneOwnerName = plugin.zonesManager.getZoneOwnerName( zoneIndex );
			if ( !player.getName( ).equals( currentZoneOwnerName ) )
			{
				if ( !plugin.friendsManager.isFriendInZone( zoneIndex, player.getName( ) ) )
				{
					event.setCancelled( true );
					player.sendMessage( ChatColor.BLUE
							+ "[PotionProtect]" + ChatColor.WHITE
							+ "NO_RIGHTS_IN_ZONE" );
				}
			}
		}
	}
	private void givePotionBack( int protectionSize, Player player )
	{
		ItemStack potions = new ItemStack( Material.POTION, 1 );
		// The size is mapped back to the durability read in onPlayerPotionThrow; if two configured
		// sizes are equal the later check wins, and if none match a potion with default durability
		// is given.
		if ( protectionSize == PotionProtection.potionProtectConfigManager.pot1size )
			potions.setDurability( ( short ) 18000 );
		if ( protectionSize == PotionProtection.potionProtectConfigManager.pot2size )
			potions.setDurability( ( short ) 16384 );
		if ( protectionSize == PotionProtection.potionProtectConfigManager.pot3size )
			potions.setDurability( ( short ) 20000 );
		player.getInventory( ).addItem( potions );
	}
	@EventHandler
	public void onPlayerPotionThrow( PlayerInteractEvent event )
	{
		Player player = event.getPlayer( );
		ItemStack currentItem = player.getItemInHand( );
		int protectionSize = 0;
		// Any other durability returns at once, so ordinary interactions leave the toggle
		// untouched.
		if ( currentItem.getDurability( ) == 18000 )
			protectionSize = PotionProtection.potionProtectConfigManager.pot1size;
		else if ( currentItem.getDurability( ) == 16384 )
			protectionSize = PotionProtection.potionProtectConfigManager.pot2size;
		else if ( currentItem.getDurability( ) == 20000 )
			protectionSize = PotionProtection.potionProtectConfigManager.pot3size;
		else
			return;
		boolean hasPermission = false;
		if ( currentItem.getDurability( ) == 18000 )
		{
			if ( player.hasPermission( "potionprotect.pot1" ) || player.isOp( ) )
			{
				// The toggle is set before the zone limit is checked; onProjectileHit acts only
				// while it is non-zero.
				plugin.toggles.put( player.getName( ), protectionSize );
				hasPermission = true;
			}
		}
		else if ( currentItem.getDurability( ) == 16384 )
		{
			if ( player.hasPermission( "potionprotect.pot2" ) || player.isOp( ) )
			{
				plugin.toggles.put( player.getName( ), protectionSize );
				hasPermission = true;
			}
		}
		else if ( currentItem.getDurability( ) == 20000
				&& ( player.hasPermission( "potionprotect.pot3" ) || player.isOp( ) ) )
		{
			plugin.toggles.put( player.getName( ), protectionSize );
			hasPermission = true;
		}
		if ( hasPermission )
		{
			// The checks run in order and each overrides the last, so the highest granted amount
			// wins: holding both amount.1 and amount.3 gives 3, and unlimited or admin gives 512.
			int maximumProtections = 1;
			if ( player.hasPermission( "potionprotect.amount.1" ) )
				maximumProtections = 1;
			if ( player.hasPermission( "potionprotect.amount.2" ) )
				maximumProtections = 2;
			if ( player.hasPermission( "potionprotect.amount.3" ) )
				maximumProtections = 3;
			if ( player.hasPermission( "potionprotect.amount.unlimited" ) )
				maximumProtections = 512;
			if ( player.hasPermission( "potionprotect.admin" ) )
				maximumProtections = 512;
			if ( plugin.zonesManager.getNumberOfOwnedZones( player ) >= maximumProtections )
			{
				// Clearing the toggle and cancelling the event stop the throw, so the potion stays
				// in hand.
				plugin.toggles.put( player.getName( ), 0 );
				player.sendMessage( ChatColor.BLUE + "[PotionProtect]"
						+ ChatColor.WHITE + " Only Allowed"
						+ maximumProtections + " Protections" );
				event.setCancelled( true );
				return;
			}
		}
		else
		{
			// Cancelling the event here leaves the toggle as it was before this interaction.
			player.sendMessage( ChatColor.BLUE
					+ "[PotionProtect]"
					+ ChatColor.WHITE
					+ " No Permission PotSize" );
			event.setCancelled( true );
			return;
		}
	}
	@EventHandler
	public void onProjectileHit( ProjectileHitEvent event )
	{
		LivingEntity shooter = event.getEntity( ).getShooter( );
		if ( !( shooter instanceof Player ) ) return;
		if ( !( event.getEntity( ).getType( ).equals( EntityType.SPLASH_POTION ) ) ) return;
		Player shooterPlayer = ( Player ) shooter;
		// A toggle of 0 or none means this splash potion was not a permitted protection throw.
		if ( plugin.toggles.getOrDefault( shooterPlayer.getName( ), 0 ) == 0 ) return;
		int protectionSize = plugin.toggles.get( shooterPlayer.getName( ) );
		Location hitLocation = event.getEntity( ).getLocation( );
		Location blockHitLocation = event.getEntity( ).getWorld( ).getBlockAt( hitLocation ).getLocation( );
		if ( PotionProtection.hasWorldGuard && !PotionProtection.potionProtectConfigManager.overrideGlobalRegions )
		{
			WorldGuardPlugin worldGuard = ( ( WorldGuardPlugin ) plugin.getServer( )
					.getPluginManager( ).getPlugin( "WorldGuard" ) );
			// The checked cube starts half the size below the hit in each axis: for size 16,
			// offset 8, it covers hit-8 to hit+7; for an odd size such as 15 the integer half is
			// 7, covering hit-7 to hit+7.
			Location rectangleStartLocation = new Location( blockHitLocation.getWorld( ),
					blockHitLocation.getX( ) - ( protectionSize / 2 ),
					blockHitLocation.getY( ) - ( protectionSize / 2 ),
					blockHitLocation.getZ( ) - ( protectionSize / 2 ) );
			for ( int x = 0; x < protectionSize; x++ )
			{
				for ( int y = 0; y < protectionSize; y++ )
				{
					for ( int z = 0; z < protectionSize; z++ )
					{
						Location currentLocation = new Location( rectangleStartLocation.getWorld( ),
								rectangleStartLocation.getX( ) + x,
								rectangleStartLocation.getY( ) + y,
								rectangleStartLocation.getZ( ) + z );
						// Any unbuildable block cancels the whole zone, clears the toggle and
						// returns the potion.
						if (!worldGuard.canBuild(shooterPlayer, shooterPlayer.getWorld( ).getBlockAt( currentLocation )))
						{
							plugin.toggles.put( shooterPlayer.getName( ), 0 );
							givePotionBack( protectionSize, shooterPlayer );
							shooterPlayer.sendMessage( ChatColor.BLUE + "[PotionProtect]"
									+ ChatColor.WHITE + "Region too close to WorldGuard" );
							return;
						}
					}
				}
			}
		}
		// The zone runs from height 0 up to the hit's Y; for a hit at (100, 64, 200) with size 16
		// the corners are (92, 0, 192) and (108, 64, 208).
		Location point1 = new Location( shooterPlayer.getWorld( ),
				blockHitLocation.getBlockX( ) - ( protectionSize / 2 ), 0,
				blockHitLocation.getBlockZ( ) - ( protectionSize / 2 ) );
		Location point2 = new Location( shooterPlayer.getWorld( ),
				blockHitLocation.getBlockX( ) + ( protectionSize / 2 ),
				blockHitLocation.getBlockY( ),
				blockHitLocation.getBlockZ( ) + ( protectionSize / 2 ) );
		Rectangle newRectangle = new Rectangle( shooterPlayer.getWorld( ), point1,
				point2, blockHitLocation, protectionSize );
		ArrayList<Rectangle> rectangles = plugin.getZones( );

		for ( int i = 0; i < rectangles.size( ); i++ )
		{
			// A collision with any existing zone refunds the potion before any wall or region is
			// made.
			if ( rectangles.get( i ).collides( newRectangle ) )
			{
				plugin.toggles.put( shooterPlayer.getName( ), 0 );
				givePotionBack( protectionSize, shooterPlayer );
				shooterPlayer.sendMessage( ChatColor.BLUE + "[PotionProtect]"
						+ ChatColor.WHITE + "Region Too Close!" );
				return;
			}
		}
		if ( PotionProtection.potionProtectConfigManager.useWall )
			Squarer.createSquare( blockHitLocation,
					PotionProtection.potionProtectConfigManager.wallMaterial, protectionSize );
		if ( PotionProtection.hasWorldGuard )
		{
			// select the region corners by briefly teleporting the player onto each of them
			Location playerLocation = shooterPlayer.getLocation( );
			// Corner one is at height 250 and corner two at height 0, so the region spans that
			// height range over the same X and Z square as the zone.
			Location topRightCorner = blockHitLocation.clone( );
			topRightCorner.setX( blockHitLocation.getX( ) + ( protectionSize / 2 ) );
			topRightCorner.setY( 250d );
			topRightCorner.setZ( blockHitLocation.getZ( ) + ( protectionSize / 2 ) );
			shooterPlayer.teleport( topRightCorner );
			Bukkit.getServer( ).dispatchCommand( shooterPlayer, "/pos1" );
			Location bottomLeftCorner = blockHitLocation.clone( );
			bottomLeftCorner.setX( blockHitLocation.getX( ) - ( protectionSize / 2 ) );
			bottomLeftCorner.setY( 0d );
			bottomLeftCorner.setZ( blockHitLocation.getZ( ) - ( protectionSize / 2 ) );
			shooterPlayer.teleport( bottomLeftCorner );
			Bukkit.getServer( ).dispatchCommand( shooterPlayer, "/pos2" );
			// The player is returned to where they stood before the corners were selected.
			shooterPlayer.teleport( playerLocation );
			// The count is taken before the new zone is recorded at the end of this method; after a
			// removal, a number that another zone's region still has is skipped.
			int regionNumber = plugin.zonesManager.getNumberOfOwnedZones( shooterPlayer );
			// For a player owning 2 zones the suffix 2 is tried first, then 3, and so on until a
			// name is free.
			while ( plugin.zonesManager.isRegionNameUsed( shooterPlayer.getName( ) + regionNumber ) )
				regionNumber++;
			String regionName = shooterPlayer.getName( ) + regionNumber;
			newRectangle.regionName = regionName;
			// Commands are dispatched as the player, so they apply to that player's current
			// selection.
			Bukkit.getServer( ).dispatchCommand( shooterPlayer,
					"region define " + regionName );
			Bukkit.getServer( ).dispatchCommand( shooterPlayer,
					"region flag " + regionName + " pvp deny" );
			shooterPlayer.sendMessage( ChatColor.BLUE + "[PotionProtect]"
					+ ChatColor.WHITE + "Created WorldGuard Protection "
					+ regionName );
		}
		else
			shooterPlayer.sendMessage( ChatColor.BLUE + "[PotionProtect]"
					+ ChatColor.WHITE + " Created Protection" );
		// The toggle is cleared so a later splash potion does not create another zone without a
		// new throw check.
		plugin.toggles.put( shooterPlayer.getName( ), 0 );
		plugin.zonesManager.addZone( newRectangle, shooterPlayer.getName( ) );
		// The new zone is taken to be the last entry, and the friend list at that index starts
		// with the owner's name.
		plugin.zonesManager.setZoneOwner( plugin.zonesManager.zones.size( ) - 1,
				shooterPlayer.getName( ) );
		plugin.friendsManager.addFriendToZoneIndex( plugin.zonesManager.getZones( )
				.size( ) - 1, shooterPlayer.getName( ) );
	}
}
