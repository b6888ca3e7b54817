/*
 * Keeps, for each zone index, a list of player names allowed to act in that zone, and saves or
 * loads the whole list of lists to one file with Java serialization. The listener records the zone
 * owner as the first name when it creates a zone and then checks names here by the same index it
 * uses for zones, so the two lists must stay in step. Loading swaps in the file's list only if
 * reading succeeds.
 */
package norratia.potionprotect;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class FriendsManager
{
	/**
	 * Outer index is the zone index; each inner list holds the owner first, then friends in the
	 * order they were added.
	 */
	private ArrayList<ArrayList<String>> friends = new ArrayList<ArrayList<String>>( );
	public void addFriendToZoneIndex( int zoneIndex, String friendName )
	{
		// An index past the end does not create that slot: a new list is appended at the end
		// instead, so a name given for index 5 while the list has 3 entries lands at index 3.
		if ( zoneIndex < friends.size( ) )
			friends.get( zoneIndex ).add( friendName );
		else
		{
			ArrayList<String> friendsArray = new ArrayList<String>( );
			friendsArray.add( friendName );
			friends.add( friendsArray );
		}
	}
	public void removeFriendFromZoneIndex( int zoneIndex, String friendName )
	{
		if ( zoneIndex < friends.size( ) )
			if ( friends.get( zoneIndex ).contains( friendName ) )
			{
				// a friend added twice is listed twice
				friends.get( zoneIndex ).removeAll( Collections.singleton( friendName ) );
			}
	}
	public void removeZoneIndex( int zoneIndex )
	{
		// Later zones shift down one index, so the matching zone must be removed at the same
		// index.
		friends.remove( zoneIndex );
	}
	public boolean isFriendInZone( int zoneIndex, String friendName )
	{
		if ( zoneIndex < friends.size( ) )
		{
			return friends.get( zoneIndex ).contains( friendName );
		}
		return false;
	}
	public String getZoneIndexFriendsText( int zoneIndex )
	{
		String friendsListText = "";
		// With [owner, a, b] the result is "a b " with a trailing space; only the owner gives
		// "None", while an index out of range gives "".
		if ( zoneIndex < friends.size( ) )
		{
			// index 0 holds the zone owner
			for ( int i = 1; i < friends.get( zoneIndex ).size( ); i++ )
			{
				friendsListText += friends.get( zoneIndex ).get( i ) + " ";
			}
			if ( friendsListText.isEmpty( ) ) return "None";
			return friendsListText;
		}
		return friendsListText;
	}
	@SuppressWarnings( "unchecked" )
	public void loadData( )
	{
		try
		{
			// If the file is missing or unreadable, the exception is printed and the list already
			// in memory stays.
			friends = ( ArrayList<ArrayList<String>> ) load( "plugins/PotionProtect/friends.bin" );
		}
		catch ( Exception e )
		{
			e.printStackTrace( );
		}
	}
	public void saveData( )
	{
		try
		{
			save( friends, "plugins/PotionProtect/friends.bin" );
		}
		catch ( Exception e )
		{
			e.printStackTrace( );
		}
	}
	protected void save( Object obj, String path ) throws Exception
	{

		// Both streams are closed by try-with-resources even when writing fails; the exception
		// goes to the caller.
		try ( FileOutputStream file = new FileOutputStream( path );
				ObjectOutputStream oos = new ObjectOutputStream( file ) )
		{
			oos.writeObject( obj );
			oos.flush( );
		}
	}

	protected Object load( String path ) throws Exception
	{

		try ( FileInputStream file = new FileInputStream( path );
				ObjectInputStream ois = new ObjectInputStream( file ) )
		{
			return ois.readObject( );
		}
	}
}
