/*
 * CORBA user exception carrying a message and a CompletionCode; its exception message is built
 * from InvalidResourceHelper's repository id.
 */
package com.quaradex.isa.SessionModule;

import com.quaradex.isa.ServerModule.CompletionCode;

@SuppressWarnings({"serial"})
public final class InvalidResource extends org.omg.CORBA.UserException
{
  public InvalidResource()
  {
    super( InvalidResourceHelper.id() ); 
  }

  public String message = "";
  public com.quaradex.isa.ServerModule.CompletionCode theCompletionCode = null;
  public InvalidResource (
    String $reason,
    String _message, CompletionCode _theCompletionCode
  )
  {
    // The id and the reason are joined with no separator, so the reason text follows the id
    // directly.
    super(InvalidResourceHelper.id()+""+$reason);
    message = _message;
    theCompletionCode = _theCompletionCode;
  }
  // This form runs UserException's implicit no-argument constructor, so the exception message does
  // not include the repository id.
  public InvalidResource (
    String _message, CompletionCode _theCompletionCode
  )
  {
    message = _message;
    theCompletionCode = _theCompletionCode;
  }

} // class InvalidResource
