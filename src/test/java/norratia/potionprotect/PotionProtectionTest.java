/*
 * Drives the plug-in end to end through the Server class. Before each test the plugins folder is
 * emptied. start builds a server that prints into one byte buffer, loads plugin.yml through the
 * test class loader and enables the plug-in, and run feeds it action lines and returns only what
 * those lines printed. The has and lacks helpers then look for substrings in that text. The fields
 * server, output and worldGuard are shared by the helpers, so start must come before run, and
 * restart repeats the last start after onDisable. Settings are changed by rewriting config.yml
 * between a stop and the next start.
 */
package norratia.potionprotect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Test;

/**
 * The plug-in as the stand-in server loads it: plugin.yml from the build output, onEnable, the
 * actions of the README's input lines, onDisable. Runs in the build output's test-server folder.
 */
public class PotionProtectionTest
{
	private static final Path CONFIG = Path.of( "plugins/PotionProtect/config.yml" );
	/**
	 * Null until start runs; JUnit 4 makes a new instance for each test, so claim can take null to
	 * mean that no server was started yet.
	 */
	private Server server;
	/**
	 * One buffer kept across restarts; start and run reset it, so each of them returns only its
	 * own output.
	 */
	private final ByteArrayOutputStream output = new ByteArrayOutputStream( );
	/**
	 * Kept so that restart brings back the same setup, with or without WorldGuard.
	 */
	private boolean worldGuard;

	@Before
	public void clearServerFolder( ) throws IOException
	{
		// Files.walk throws when its start folder is missing, hence this check.
		if ( new File( "plugins" ).exists( ) )
			try ( Stream<Path> files = Files.walk( Path.of( "plugins" ) ) )
			{
				// In reverse order each path comes after everything under it, so files are deleted
				// before their folders; File.delete does not remove a folder that still holds
				// anything.
				files.sorted( Comparator.reverseOrder( ) ).map( Path::toFile ).forEach( File::delete );
			}
	}

	private String start( boolean withWorldGuard ) throws Exception
	{
		worldGuard = withWorldGuard;
		server = new Server( );
		// The stream is set before loading, so messages from load and onEnable, such as whether
		// WorldGuard was found, land in the text this method returns.
		server.out = new PrintStream( output, true );
		output.reset( );
		// WorldGuard is registered before enable, so it is already there while the plug-in's
		// onEnable runs.
		if ( worldGuard )
			server.addWorldGuard( );
		server.load( getClass( ).getClassLoader( ) );
		server.enable( );
		return output.toString( );
	}

	private void restart( ) throws Exception
	{
		// onDisable runs here, and zonesAndFriendsSurviveRestart expects zones and friends to come
		// back after it; the new server has no players, so tests must join them again.
		server.stop( );
		start( worldGuard );
	}

	/** Runs the lines and returns what the server printed. */
	private String run( String... lines )
	{
		output.reset( );
		// Server.run catches runtime exceptions and prints them as error lines, so a failing line
		// does not end the test but shows up in the returned text, where lacks(printed, "error")
		// can catch it.
		for ( String line : lines )
			server.run( line );
		return output.toString( );
	}

	private static void has( String printed, String... texts )
	{
		for ( String text : texts )
			assertTrue( "expected \"" + text + "\" in:\n" + printed, printed.contains( text ) );
	}

	private static void lacks( String printed, String text )
	{
		assertFalse( "unexpected \"" + text + "\" in:\n" + printed, printed.contains( text ) );
	}

	/** alice, an op, claims a size-16 zone around 10 64 10: X and Z from 2 to 18. */
	private String claim( ) throws Exception
	{
		if ( server == null )
			start( false );
		// alice as an op has every permission; 18000 has the bit 16384 set (18000 = 16384 + 1616),
		// which Server.throwPotion requires before a throw reaches the plug-in.
		return run( "join alice op", "give alice 18000", "alice throw 10 64 10" );
	}

	@Test
	public void startWritesDefaultConfigAndKeepsAChangedOne( ) throws Exception
	{
		has( start( false ), "Cant find WorldGuard" );
		String config = Files.readString( CONFIG );
		has( config, "pot 1 size: 16", "pot 2 size: 20", "pot 3 size: 30", "wall block ID: 85",
				"remove wall: true", "use walls: true", "override global regions: false" );
		assertTrue( new File( "plugins/PotionProtect/zones.bin" ).exists( ) );
		assertTrue( new File( "plugins/PotionProtect/friends.bin" ).exists( ) );
		// Only the first pot size changes; restart must keep the edited value rather than write
		// the default back over it.
		Files.writeString( CONFIG, config.replace( "pot 1 size: 16", "pot 1 size: 10" ) );
		restart( );
		has( Files.readString( CONFIG ), "pot 1 size: 10" );
		has( claim( ), "Created Protection" );
		has( run( "at alice 10 64 10", "alice /prot info" ), "Zone Size: 10" );
	}

	@Test
	public void potionsGoToOpsAndPermittedPlayersOnly( ) throws Exception
	{
		start( false );
		has( run( "join alice op", "alice /pot1", "inventory alice" ), "slot 0 (hand)] 64 POTION:18000" );
		has( run( "join bob", "bob /pot2", "inventory bob" ), "You do not have the correct Permissions" );
		has( run( "perm bob potionprotect.spawnpotions", "bob /pot2", "inventory bob" ), "64 POTION:16384" );
		// The console has every permission yet is refused, since a player is needed.
		has( run( "console /pot3" ), "[to console] [PotionProtect] Need Player" );
	}

	@Test
	public void claimMakesZoneWithWallAtHitHeight( ) throws Exception
	{
		has( claim( ), "Created Protection" );
		has( run( "block 2 64 2", "block 18 64 2", "block 2 64 18" ), "type 85" );
		// The blocks just below and above a corner hold no wall block.
		lacks( run( "block 2 63 2", "block 2 65 2" ), "type 85" );
	}

	@Test
	public void claimOverlappingAZoneOrItsEdgeIsRefused( ) throws Exception
	{
		claim( );
		// 26 gives X 18 to 34, touching the first zone's edge at 18; 27 gives 19 to 35
		has( run( "give alice 18000", "alice throw 26 64 10" ), "Region Too Close!" );
		// The server takes the potion from the hand before the hit event, so this count of one
		// expects the refused claim to give it back.
		has( run( "inventory alice" ), "1 POTION:18000" );
		// after the refusal, and for a player who never held a protection potion, an ordinary
		// splash potion makes no zone
		String printed = run( "quit alice", "join alice op", "give alice 16385", "alice throw 60 64 10",
				"join bob", "give bob 16385", "bob throw 60 64 40" );
		lacks( printed, "Created" );
		lacks( printed, "error" );
		// At 27 the new zone starts at 19, past the first zone's edge at 18; collides counts a
		// shared bound as overlap, which is why 26 failed.
		has( run( "give alice 18000", "alice throw 27 64 10" ), "Created Protection" );
	}

	@Test
	public void claimNeedsTheTierPermission( ) throws Exception
	{
		start( false );
		String printed = run( "join bob", "perm bob potionprotect.pot1", "give bob 16384", "bob throw 10 64 10", "inventory bob" );
		// the cancelled throw keeps the potion in hand, and no second one is given
		has( printed, "No Permission PotSize", "interaction was cancelled", "hand)] 1 POTION:16384" );
		// The server prints "lands" only for a throw whose interaction went through, so its
		// absence shows the refusal came at the click.
		lacks( printed, "lands" );
	}

	@Test
	public void zoneCapFollowsAmountPermissions( ) throws Exception
	{
		start( false );
		// The zones at X 10, 40 and 70 cover 2 to 18, 32 to 48 and 62 to 78, so they never touch
		// and only the cap can refuse.
		run( "join bob", "perm bob potionprotect.pot1", "give bob 18000 3", "bob throw 10 64 10" );
		String printed = run( "bob throw 40 64 10", "inventory bob" );
		has( printed, "Only Allowed1 Protections", "interaction was cancelled", "hand)] 2 POTION:18000" );
		lacks( printed, "lands" );
		has( run( "perm bob potionprotect.amount.2", "bob throw 40 64 10" ), "Created Protection" );
		has( run( "bob throw 70 64 10" ), "Only Allowed2 Protections" );
		has( run( "perm bob potionprotect.amount.unlimited", "bob throw 70 64 10" ), "Created Protection" );
	}

	@Test
	public void worldGuardRegionFollowsZoneAndFriends( ) throws Exception
	{
		start( true );
		has( claim( ), "Region alice0 defined from [2, 0, 2] to [18, 250, 18]", "flag pvp set to deny",
				"Created WorldGuard Protection alice0" );
		// the zone one stands in, not the owner's newest, nor one named after an admin
		has( run( "give alice 18000", "alice throw 40 64 10" ), "Created WorldGuard Protection alice1" );
		// alice stands in alice0, so the friend goes to that region although alice1 is newer.
		has( run( "at alice 10 64 10", "alice /prot add bob" ), "Region alice0: added member bob" );
		has( run( "alice /prot del bob" ), "Region alice0: removed member bob" );
		has( run( "alice /prot remove" ), "Region alice0 removed" );
		// alice1 is still taken, so the next claim takes another number
		has( run( "give alice 18000", "alice throw 70 64 10" ), "Created WorldGuard Protection alice2" );
		has( run( "join carl", "perm carl potionprotect.admin", "at carl 40 64 10", "carl /prot remove" ),
				"Region alice1 removed" );
	}

	@Test
	public void worldGuardRegionRefusesClaimUnlessOverridden( ) throws Exception
	{
		// carol's region spans X and Z 50 to 52; bob's size-16 zone around 45 spans 37 to 53, so
		// the two overlap.
		String[] lines = { "join carol", "at carol 50 60 50", "carol //pos1", "at carol 52 70 52", "carol //pos2",
				"carol /region define spawn", "join bob", "perm bob potionprotect.pot1", "give bob 18000", "bob throw 45 64 45" };
		has( start( true ), "Found WorldGuard" );
		String printed = run( lines );
		has( printed, "Region too close to WorldGuard" );
		lacks( printed, "Created" );
		has( run( "inventory bob" ), "1 POTION:18000" );
		lacks( run( "quit bob", "join bob", "give bob 16385", "bob throw 100 64 100" ), "Created" );
		server.stop( );
		// The file now holds only this key; the test expects the other settings to keep their
		// defaults.
		Files.writeString( CONFIG, "override global regions: true\n" );
		start( true );
		has( run( lines ), "Created WorldGuard Protection bob0" );
	}

	@Test
	public void strangersAreCancelledInZone( ) throws Exception
	{
		claim( );
		run( "join bob" );
		has( run( "bob click 18 64 10 up" ), "NO_RIGHTS_IN_ZONE" );
		// the block beyond the edge, clicked on the face that lies in the zone
		has( run( "bob click 19 64 10 west" ), "NO_RIGHTS_IN_ZONE" );
		// The east face points to 20, and both it and the clicked block 19 lie outside 2 to 18.
		lacks( run( "bob click 19 64 10 east" ), "NO_RIGHTS_IN_ZONE" );
		// A throw's interaction carries no block, and the target 0 0 0 is outside the zone, so
		// this refusal comes while bob stands inside it.
		has( run( "at bob 10 64 10", "bob throw 0 0 0" ), "NO_RIGHTS_IN_ZONE" );
		lacks( run( "at alice 10 64 10", "alice click 10 64 10 up", "alice throw 0 0 0" ), "cancelled" );
	}

	@Test
	public void friendsAreAddedAndRemovedByTheOwnerInZone( ) throws Exception
	{
		claim( );
		run( "join bob", "join carol" );
		has( run( "alice /prot add bob" ), "Not standing in zone!" );
		run( "at alice 10 64 10", "at carol 10 64 10" );
		has( run( "alice /prot add" ), "Too Few Arguments" );
		has( run( "carol /prot add carol" ), "Need to be Zone Owner" );
		// added twice, then deleted once below
		has( run( "alice /prot add bob", "alice /prot add bob" ), "[to bob] [PotionProtect] alice Has been added as a friend" );
		lacks( run( "bob click 10 64 10 up" ), "NO_RIGHTS_IN_ZONE" );
		has( run( "alice /prot del" ), "TOO_FEW_ARGUMENTS" );
		has( run( "carol /prot del bob" ), "Need Zone Ownership For Friends" );
		has( run( "alice /prot del bob" ), "Been removed from Friends List" );
		has( run( "bob click 10 64 10 up" ), "NO_RIGHTS_IN_ZONE" );
	}

	@Test
	public void removeNeedsOwnershipAndTakesTheWallDown( ) throws Exception
	{
		claim( );
		run( "join bob" );
		has( run( "bob /prot remove" ), "Need to be standing in Zone" );
		has( run( "at bob 10 64 10", "bob /prot remove" ), "Need Zone Ownership" );
		// Once alice has quit, Player.isOnline is false for her, and the reply changes.
		has( run( "quit alice", "bob /prot remove" ), "Owner could be Offline" );
		has( run( "join alice op", "alice /prot remove 0", "block 2 64 2" ), "Removed Zone Protection", "type 0" );
		has( run( "alice /prot info" ), "Not standing in zone" );
	}

	@Test
	public void wallStaysWhenRemoveWallIsOff( ) throws Exception
	{
		start( false );
		Files.writeString( CONFIG, "remove wall: false\n" );
		restart( );
		claim( );
		has( run( "at alice 10 64 10", "alice /prot remove", "block 2 64 2" ), "Removed Zone Protection", "type 85" );
	}

	@Test
	public void infoShowsZoneOwnerAndFriends( ) throws Exception
	{
		claim( );
		has( run( "alice /prot info" ), "Not standing in zone" );
		has( run( "at alice 10 64 10", "alice /prot info" ), "Zone Location (10.0, 64.0, 10.0)", "Zone Size: 16",
				"Zone Owner :alice", "Friends: None" );
		// bob never joined in this test, so a friend is added by name, whether online or not.
		has( run( "alice /prot add bob", "alice /prot info" ), "Friends: bob" );
	}

	@Test
	public void listShowsOwnZones( ) throws Exception
	{
		claim( );
		run( "give alice 18000", "alice throw 40 64 10", "join bob" );
		has( run( "alice /prot list" ), "You currently have 2 Zones", "ZONE 0 AT10.0, 64.0, 10.0)", "ZONE 1 AT40.0" );
		has( run( "bob /prot list" ), "Dont have protection in zone" );
	}

	@Test
	public void teleportGoesToOwnZone( ) throws Exception
	{
		claim( );
		// alice starts at 0 64 0, outside the zone, so the owner shown by info proves the teleport
		// moved her into zone 0.
		has( run( "alice /prot tp 0", "alice /prot info" ), "Zone Owner :alice" );
		has( run( "alice /prot tp 1" ), "Not enough zones" );
		has( run( "alice /prot tp" ), "Too Few Arguments TP" );
		run( "join bob", "perm bob potionprotect.teleport" );
		has( run( "bob /prot tp 0" ), "Not enough zones" );
	}

	@Test
	public void zonesAndFriendsSurviveRestart( ) throws Exception
	{
		claim( );
		run( "at alice 10 64 10", "alice /prot add bob" );
		restart( );
		run( "join alice", "at alice 10 64 10", "join bob", "join carol" );
		has( run( "alice /prot info" ), "Zone Location (10.0, 64.0, 10.0)", "Zone Size: 16", "Zone Owner :alice", "Friends: bob" );
		lacks( run( "bob click 10 64 10 up" ), "NO_RIGHTS_IN_ZONE" );
		has( run( "carol click 10 64 10 up" ), "NO_RIGHTS_IN_ZONE" );
	}

	@Test
	public void commandBasics( ) throws Exception
	{
		claim( );
		has( run( "alice /prot" ), "Too Few Arguments" );
		// Server maps the alias /p, taken from plugin.yml, to its command's name.
		has( run( "at alice 10 64 10", "alice /p info" ), "Zone Owner :alice" );
		has( run( "console /prot info" ), "[to console] [PotionProtect] Need Player" );
	}
}
