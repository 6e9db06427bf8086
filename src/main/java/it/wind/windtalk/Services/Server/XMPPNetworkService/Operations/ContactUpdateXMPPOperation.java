/*
 * Loads a contact's vCard and roster presence and returns a map from getOutput. onExecute hands
 * off to getVCard, which fails with failed(null) when there is no connection or the vCard cannot
 * be loaded. When the vCard has a nickname and a non-default url field, the avatar is downloaded
 * asynchronously, preferring the thumbnail, and the result is delivered from that callback. The
 * other paths succeed at once with no image bytes and the filename "default". A failed download
 * also succeeds with those defaults.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Server.OutputParameters;
import it.wind.windtalk.Services.Server.ServerOperationsFactory;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class ContactUpdateXMPPOperation extends AbstractXMPPOperation 
{
	//region Fields
	private OperationResult			result 	= null;
	private HashMap<String, Object>	contact	= null;
	//endregion

	//region Ctor
	public ContactUpdateXMPPOperation( XMPPEnvironment xmppEnvironment, HashMap<String, Object> contact )
	{
		super( xmppEnvironment );

		// The contact is stored only when ErrorManager.check accepts it as non-null; otherwise
		// onExecute fails at once.
		if( ErrorManager.check( contact != null ) ) this.contact = contact;
	}
	//endregion

	//region AbstractXMPPOperation override
	@Override
	protected void onExecute( OperationResult result ) 
	{
		if( contact == null )
        {
        	if( result != null ) result.failed( null );
        }    
		else
		{
			this.result = result;
			
			// The identifier must be a String; it is used for both the vCard and the presence
			// JIDs.
			final String accountIdentifier 	= (String)contact.get( "ACCOUNT_IDENTIFIER" );
			
			getVCard( result, accountIdentifier, contact );
		}
	}

	@Override
	public void stop( ) 
	{
	}

	@Override
	public void reset( )
	{
	}
	//endregion

	//region Methods
	private void getVCard( final OperationResult result, final String accountIdentifier, final HashMap<String, Object> contact )
	{
		// The JID is the identifier with a fixed server domain suffix appended.
		String userJID = accountIdentifier + "@203.0.113.10";
		
		Logger.i("ContactUpdateXMPPOperation - getVCard", "address ->" + userJID);
		
		if( getEnvironment( ).getConnection( ).getXMPPConnection( ) == null && result != null )
			result.failed( null );
		else
		{
			VCard card = null;
			VCardManager vcardManager = VCardManager.getInstanceFor( getEnvironment( ).getConnection( ).getXMPPConnection( ) );
			// Each caught exception is only logged and leaves card null, so the null check below
			// reports failure.
			try { card = vcardManager.loadVCard( userJID ); }
			catch ( final SmackException.NoResponseException e ) 
			{ 
				Logger.e("ContactUpdateXMMPOperation", accountIdentifier + ", error: " + e.getMessage());
			}
			catch ( final XMPPException.XMPPErrorException e )
	        { 
				Logger.e("ContactUpdateXMMPOperation", accountIdentifier + ", error: " + e.getMessage());
			}
			catch ( final SmackException.NotConnectedException e ) 
			{ 
				Logger.e("ContactUpdateXMMPOperation", accountIdentifier + ", error: " + e.getMessage());
			}

			final VCard vcard = card;
            
			if(vcard == null)
			{
				if(result != null) result.failed( null );
			}
			else
			{
				Roster roster 					= Roster.getInstanceFor(getEnvironment().getConnection().getXMPPConnection());
				// Smack returns an unavailable presence for unknown users, so availability is
				// false rather than a null dereference.
				final Presence presence			= roster.getPresence( userJID );
				
				// Without a vCard nickname, the nickname stored in the input contact is used
				// instead, with no avatar.
				if( vcard.getNickName( ) != null )
				{
					final String url = vcard.getField( "url" );
					String urlThumb = vcard.getField( "thumb" );
	            			
					if( url != null )
					{
						// A url of "default" means no custom avatar, so nothing is downloaded.
						if( url.equals( "default" ) )
						{
							if( result != null ) result.succeded( this.getOutput( accountIdentifier, true, null, vcard.getNickName( ), presence.getStatus(), presence.isAvailable(), "default" ) );
						}
						else
						{
							// Group 1 is the last path segment without its final extension. For
							// example "files/photo.jpg" gives "photo" and "x/a.b.png" gives "a.b".
							// A url with no slash or no extension leaves the name empty, and the
							// default output follows.
							String patternStr = ".*/([^/]+)\\.[^\\.]+$";
							String serverFilename = "";
		
							try
							{
								Pattern p = Pattern.compile( patternStr );
								Matcher m = p.matcher( url );
								
								if( m.find( ) )
					            	serverFilename = m.group( 1 );
							}
							catch( Exception e )
							{
								ErrorManager.exception( e );
							}
		
							if( serverFilename == null || serverFilename.isEmpty( ) )
							{
								result.succeded( this.getOutput( accountIdentifier, true, null, vcard.getNickName( ), presence.getStatus(), presence.isAvailable(), "default" ) );
								return;
							}
		
							final String finalServerFilename = serverFilename;

							// Falls back to an upper-case "THUMB" field when the lower-case one is
							// absent.
							if( urlThumb == null ) urlThumb = vcard.getField( "THUMB" );

							final String finalUrlThumb = urlThumb;
		
							// Prefer the thumbnail when the vCard has one, otherwise download the full avatar
							ServerOperationsFactory.getHelperService( ).createDownloadFileOperation( urlThumb != null ? urlThumb : url ).execute( new OperationResult( )
							{
								@Override
								public void onSuccess( Object obj )
								{
									final byte[] bytes = (byte[])obj;
			
									if( bytes != null )
									{
										// With a thumbnail URL the bytes go under THUMB_AVATAR;
										// otherwise they are the full avatar and go under AVATAR.
										if( result != null ) result.succeded( ContactUpdateXMPPOperation.this.getOutput( accountIdentifier, finalUrlThumb != null, bytes, vcard.getNickName( ), presence.getStatus(), presence.isAvailable(), finalServerFilename ) );
									}
									else
									{
										// A successful download that returns null bytes falls back
										// to the default output.
										if( result != null ) result.succeded( ContactUpdateXMPPOperation.this.getOutput( accountIdentifier, true, null, vcard.getNickName( ), presence.getStatus(), presence.isAvailable(), "default" ) );
									}
								}

								@Override
								public void onFail( Object obj )
								{
									if( result != null ) 
										result.succeded( ContactUpdateXMPPOperation.this.getOutput( accountIdentifier, true, null, vcard.getNickName( ), presence.getStatus(), presence.isAvailable(), "default" ) );
								}
							} );
						}
					}
				    else
				    {
					    // Without a url field, the nickname comes from the input contact rather
					    // than the vCard.
					    if( result != null ) 
			            	result.succeded( this.getOutput( accountIdentifier, true, null, (String)contact.get( "NICKNAME" ), presence.getStatus(), presence.isAvailable(), "default" ) );
				    }
		        }
			    else
		        {
		        	if( result != null ) 
		            	result.succeded( this.getOutput( accountIdentifier, true, null, (String)contact.get( "NICKNAME" ), presence.getStatus(), presence.isAvailable(), "default" ) );
		        }
			}
		}
	}
	
	//region Utils
	private HashMap<String, Object> getOutput( final String accountIdentifier, boolean thumb, final byte[] bytes, final String nickname, final String personalStatus, final boolean status, final String serverFile )
	{
		HashMap<String, Object> outMap = new HashMap<String, Object>( );
		outMap.put( "ACCOUNT_IDENTIFIER", 	accountIdentifier );
		// The thumb flag chooses the key that holds the image bytes. For example thumb=false with
		// downloaded bytes stores them under AVATAR and leaves THUMB_AVATAR absent.
		outMap.put( thumb ? "THUMB_AVATAR" : "AVATAR", bytes );
		outMap.put( "NICKNAME", 			nickname );
		outMap.put( "PERSONAL_STATUS", 	personalStatus );
		outMap.put( "STATUS", 				status );
		// SERVER_FILENAME holds the name taken from the avatar URL, or "default" when no avatar
		// was used.
		outMap.put( OutputParameters.SERVER_FILENAME, 	serverFile );

		Logger.i("Vcard", nickname + accountIdentifier + personalStatus);

		return outMap;
	}
	//endregion
	//endregion
}
