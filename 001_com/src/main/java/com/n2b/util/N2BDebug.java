/*
 * Wraps N2BOutput with static methods that print only when the call's level is at or below the
 * current output level, which starts at 10. Turning output off stores the level and sets it to
 * Integer.MIN_VALUE so nothing passes. Turning it back on restores the stored level. Setting a
 * level while output is off changes only the stored copy, so it takes effect when output is turned
 * on again.
 */
package com.n2b.util;

/***
 * Debugging utility class.
 * Sends its output through N2BOutput to the log manager.
 * 
 * Provides static methods for convenience. Use sparingly!
 * Provides a debug level that enables level-oriented output. 
 */
public class N2BDebug {

/*******************************************************************************
 *                           PRIVILEGED MEMBERS                                *
 *******************************************************************************/
  // -- the current output level/mask
  protected static int _output_level = 10;
  // -- saved copy for reverting
  protected static int _save_output_level = 0;
  // -- is the output active? Need method to enable/disable
  protected static boolean _output_on = true;


/*******************************************************************************
 * Disallow instantiation
 ******************************************************************************/
    N2BDebug() { }

///////////////////////////////////////////////////////////////////////////////
// Public, Static methods
///////////////////////////////////////////////////////////////////////////////
    
  public static final int getDebugLevel() {
      // While output is off, this reports the stored level rather than the MIN_VALUE that is doing
      // the filtering.
      return (_output_on ? _output_level :
                  _save_output_level );
  }

  public static final boolean getDebugState() { return _output_on; }


  public static final void hexdump( int level, byte b[] ) {
      // This is the same filter as the other methods, written the other way round: output happens
      // when the level is at or below the current one.
      if (level <= _output_level) N2BOutput.hexdump(b);
      return;
  }
  public static final void hexdump( int level, byte b[], String hdr ) {
      if (level > _output_level) return;
      if (null != hdr) N2BOutput.println(hdr);
      N2BOutput.hexdump(b);
  }
  
  public static final void hexdump( int level, String s ) {
      if (level > _output_level) return;
      // The string is turned into bytes with the platform default charset before it is dumped.
      N2BOutput.hexdump(s.getBytes());
  }
  public static final void hexdump( int level, String s, String hdr ) {
      if (level > _output_level) return;
      if (null != hdr) N2BOutput.println(hdr);
      N2BOutput.hexdump(s.getBytes());
  }

  public static final void print( int level, String o ) {
      if (level > _output_level) return;
      N2BOutput.print(o);
  }
  public static final void print( int level, String hdr, int i ) {
      if (level > _output_level) return;
      // The header and value are joined with no separator. For example, "count=" and 5 print
      // "count=5".
      N2BOutput.print(hdr + i);
  }
  public static final void print( int level, String hdr, Object o ) {
      if (level > _output_level) return;
      N2BOutput.print(hdr + o);
  }

  public static final void println( int level, Exception e ) {
      if (level > _output_level) return;
      // Only the exception's toString is sent. No stack trace is written.
      N2BOutput.println(e.toString());
  }
  public static final void println( int level, Exception e, 
                                    String hdr ) {
      if (level > _output_level) return;
      // A non-null header goes out as its own message before the exception text.
      if (null != hdr) N2BOutput.println(hdr);
      N2BOutput.println(e.toString());
  }
  
  public static final void println( int level, String o ) {
      if (level > _output_level) return;
      N2BOutput.println(o);
  }
  public static final void println( int level, String hdr, int i ) {
      if (level > _output_level) return;
      N2BOutput.println(hdr + i);
  }
  public static final void println( int level, String hdr, Object o ) {
      if (level > _output_level) return;
      N2BOutput.println(hdr + o);
  }

  public static final void setDebugLevel(int level) {
      // While output is off, writing the live level would be overwritten when output is turned
      // back on, so the stored copy is changed instead.
      if (! _output_on) _save_output_level = level;
      else              _output_level = level;
  }

  public static final void setDebugState(boolean state) {
      if (state) { // enabling output: Restore to last level
          // Restoring only when output is currently off keeps a second enable from overwriting the
          // live level with an old stored one.
          if (!_output_on) _output_level = _save_output_level;
      }
      else { // disabling output (state==false): set level to minimum so nothing passes
          // The guard stops a second disable from storing MIN_VALUE as the level. For example,
          // level 10, disable, disable, enable restores 10.
          if (_output_on) {
              _save_output_level = _output_level;
              // Only a call whose level is exactly Integer.MIN_VALUE can still pass the filter.
              _output_level = Integer.MIN_VALUE;
          }
      }
      _output_on = state;
  } 
}
