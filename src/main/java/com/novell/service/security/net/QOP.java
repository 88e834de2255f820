package com.novell.service.security.net;

/**
 *  The Quality of Protection Class.
 *  <p>
 * QOP is use to set the quality of protection for the data that is sent or recieved.
 *
 */
public final class QOP
{
  public static final int _NoProtection					= 0;
  public static final int _Integrity					= 1;
  public static final int _Confidentiality				= 2;
  public static final int _IntegrityAndConfidentiality	= 3;

  /**
   * The only four instances. The constructor is private, so from_int always hands back one of
   * these and QOPs can be compared with ==.
   */
  public static final QOP NoProtection					= new QOP( _NoProtection);
  public static final QOP Integrity						= new QOP( _Integrity);
  public static final QOP Confidentiality				= new QOP( _Confidentiality);
  public static final QOP IntegrityAndConfidentiality	= new QOP( _IntegrityAndConfidentiality);

  private int value;

  public int value() { return value;}

  /**
   * Returns the shared QOP instance for the given value.
   *
   */
  public final static QOP from_int( int value) throws IllegalArgumentException
  {
	// Only 0 to 3 are accepted. Any other value throws rather than producing a new QOP.
	switch (value)
	{
	  case _NoProtection: return NoProtection;
	  case _Integrity: return Integrity;
	  case _Confidentiality: return Confidentiality;
	  case _IntegrityAndConfidentiality: return IntegrityAndConfidentiality;
	  default: throw new IllegalArgumentException();
	  }
  }

  private QOP( int value)
  {
	this.value = value;
  }


  public String toString()
  {
	switch ( value)
	{
	  case _NoProtection: return "QOP: NoProtection";
	  case _Integrity: return "QOP: IntegrityOnly";
	  case _Confidentiality: return "QOP: ConfidentialityOnly";
	  case _IntegrityAndConfidentiality: return "QOP: IntegrityAndConfidentiality";
	  default: return "QOP: Unspecified";
	  }
  }
}
