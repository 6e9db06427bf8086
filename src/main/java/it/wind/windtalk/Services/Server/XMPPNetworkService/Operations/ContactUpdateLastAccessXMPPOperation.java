/*
 * Queries the server's last-activity data for one contact and returns that contact's idle time in
 * seconds through succeded. The JID is the stored identifier plus a fixed domain suffix. A null
 * identifier, a missing connection and any of the three caught Smack exceptions lead to failed.
 */
package it.wind.windtalk.Services.Server.XMPPNetworkService.Operations;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.Foundations.Process.Async.OperationResult;
import it.wind.windtalk.Foundations.Utils.Logger;
import it.wind.windtalk.Services.Server.ServerException;
import it.wind.windtalk.Services.Server.Session.XMPP.Environment.XMPPEnvironment;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.iqlast.LastActivityManager;
import org.jivesoftware.smackx.iqlast.packet.LastActivity;

public class ContactUpdateLastAccessXMPPOperation extends AbstractXMPPOperation 
{
	//region Fields
	private String accountIdentifier = null;
	//endregion

	//region Ctor
	public ContactUpdateLastAccessXMPPOperation( XMPPEnvironment xmppEnvironment, String accountIdentifier )
	{
		super( xmppEnvironment );

		// The identifier is stored only when ErrorManager.check accepts it as non-null; otherwise
		// it stays null and onExecute fails at once.
		if( ErrorManager.check( accountIdentifier != null ) ) this.accountIdentifier = accountIdentifier;
	}    
	//endregion

	//region AbstractXMPPOperation override
	@Override
	protected void onExecute( OperationResult result ) throws ServerException 
	{        
        if( accountIdentifier == null )
        {
        	if( result != null ) result.failed( null );
        }
        else
        {        
	        String userJID = accountIdentifier + "@203.0.113.10";
	        
			if( getEnvironment( ).getConnection( ).getXMPPConnection( ) == null && result != null )
			{
				result.failed( null );
			}
			else
			{
				long seconds = -1;
				LastActivityManager lastActivityManager =
			    			LastActivityManager.getInstanceFor( getEnvironment( ).getConnection( ).getXMPPConnection( ) );
				LastActivity lastActivity;

				try
				{
					// Any of the three caught Smack exceptions is logged, and the caller is told
					// of the failure.
					lastActivity = lastActivityManager.getLastActivity( userJID );
	
					// getIdleTime gives the seconds since the contact's last activity as reported
					// by the server.
					seconds = lastActivity.getIdleTime( );
	
					if( result != null ) result.succeded( seconds );
					// Returning right after success keeps the failure calls after the try block
					// from running.
					return;
				} 
				catch ( final SmackException.NoResponseException e )
				{
					Logger.printStackTrace( e );
					if( result != null ) result.failed( null );
				}
				catch ( final XMPPException.XMPPErrorException e )
				{
					Logger.printStackTrace( e );
					Logger.e(ContactUpdateLastAccessXMPPOperation.class.getSimpleName(), "---> " + e.getMessage());			
					if( result != null ) result.failed( null );
				}
				catch ( final SmackException.NotConnectedException e )
				{
					Logger.printStackTrace( e );
					if( result != null ) result.failed( null );
				}
		
				if( result != null ) result.failed( seconds );
			}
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
}
