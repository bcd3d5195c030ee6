/*
 * Declares, in CORBA IDL style, the operations a Stream servant offers on top of
 * ServantBaseOperations. Each attribute (content, stream state, stream factory, session) is a pair
 * of same-named read and write methods. The playback controls play, pause, resume and jump, along
 * with status and reset, return a StreamResponse. getProvisioning and encodeStreamAddress instead
 * return their results through Holder out-parameters.
 */
package com.quaradex.isa.StreamModule;

import com.quaradex.isa.ContentModule.Content;
import com.quaradex.isa.ContentModule.ContentHolder;
import com.quaradex.isa.ServerModule.AdministrativeState;
import com.quaradex.isa.ServerModule.InvalidStateChange;
import com.quaradex.isa.ServerModule.OctetSequenceHolder;
import com.quaradex.isa.ServerModule.OutOfService;
import com.quaradex.isa.ServerModule.ProvisioningFailed;
import com.quaradex.isa.ServerModule.ServantBaseOperations;
import com.quaradex.isa.ServerModule.ServantNotFound;
import com.quaradex.isa.ServerModule.ServantNotProvisioned;
import com.quaradex.isa.ServerModule.UnspecifiedException;
import com.quaradex.isa.SessionModule.Session;
import com.quaradex.isa.SessionModule.SessionHolder;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.StringHolder;

/** Operations of the Stream servant. */
public interface StreamOperations extends ServantBaseOperations
{
  /** read -  */
  Content theContent ();

  /** write -  */
  void theContent (Content newValue);

  /** read -  */
  StreamState theStreamState ();

  /** write -  */
  void theStreamState (StreamState newValue);

  /** read -  */
  StreamService theStreamFactory ();

  /** write -  */
  void theStreamFactory (StreamService newValue);

  /** read -  */
  Session theSession ();

  /** write -  */
  void theSession (Session newValue);

  /** 
   ********************************************************
   * Stream Related attributes and operations
   */
  StreamResponse play (NormalPlayTime startTime, NormalPlayTime endTime, Scale scale)
      throws UnspecifiedException, OutOfService;

  /**
   * Unlike play and resume, pause takes only a position and no Scale.
   */
  StreamResponse pause (NormalPlayTime normalPlayTime) throws UnspecifiedException, OutOfService;

  /**
   * Resume takes a position and a Scale but no end time, unlike play and jump.
   */
  StreamResponse resume (NormalPlayTime movieTime, Scale scale) throws UnspecifiedException, OutOfService;

  /** 
   ********************************************************
   * Provisioning related get and set methods
   *******************************************************
   */
  void getProvisioning (StringHolder servantId, SessionHolder session, ContentHolder content)
      throws UnspecifiedException, ServantNotProvisioned;

  /**
   * The parameter named servant is typed Session. getProvisioning hands the same session and
   * content back through its holders, together with a servant id string.
   */
  void provision (Session servant, Content content, AdministrativeState adminState, StreamState initialOpState)
      throws ServantNotFound, InvalidStateChange, UnspecifiedException, ProvisioningFailed;

  /** 
   ********************************************************
   * Misc interface operations
   * (not directly related to the API)
   *******************************************************
   */
  void encodeStreamAddress (OctetSequenceHolder streamAddress, IntHolder requestorId, OctetSequenceHolder encodedAddress)
      throws UnspecifiedException, OutOfService;

  /** 
   ********************************************************
   * Other stream control operations
   *******************************************************
   */
  StreamResponse status () throws UnspecifiedException;

  /**
   * Status and reset declare only UnspecifiedException, so an implementation cannot throw the
   * checked OutOfService from them, unlike the playback controls.
   */
  StreamResponse reset () throws UnspecifiedException;

  /**
   * Jump has the same parameters and exceptions as play.
   */
  StreamResponse jump (NormalPlayTime startTime, NormalPlayTime endTime, Scale scale)
      throws UnspecifiedException, OutOfService;

} // end Stream interface
