/*
 * CORBA user exception with a message and a CompletionCode; NoSuchResourceHelper marshals it with
 * the repository id in front of the fields.
 */
package com.quaradex.isa.SessionModule;

@SuppressWarnings({"serial"})
public final class NoSuchResource extends org.omg.CORBA.UserException
{
  public NoSuchResource()
  {
    super( NoSuchResourceHelper.id() ); 
  }

  public String message = "";
  public com.quaradex.isa.ServerModule.CompletionCode theCompletionCode = null;
  public NoSuchResource (
    String $reason,
    String _message,
    com.quaradex.isa.ServerModule.CompletionCode _theCompletionCode
  )
  {
    // The id and the reason are joined with no separator, so the reason text follows the id
    // directly.
    super(NoSuchResourceHelper.id()+""+$reason);
    message = _message;
    theCompletionCode = _theCompletionCode;
  }
  
  // This form runs UserException's implicit no-argument constructor, so the exception message does
  // not include the repository id.
  public NoSuchResource (
		    String _message,
		    com.quaradex.isa.ServerModule.CompletionCode _theCompletionCode
		  )
		  {
		    
		    message = _message;
		    theCompletionCode = _theCompletionCode;
		  }
} // class NoSuchResource
