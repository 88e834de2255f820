/*
 * Exception that carries an optional user-facing localizable message, an optional loggable
 * message, string metadata, a chain of CoreException causes kept in its own field, and a list of
 * peer exceptions. A CoreException cause goes into m_cause, while any other Throwable is kept as
 * the standard Throwable cause and is reported as a root cause at FINEST level. Most operations
 * walk this tree recursively in the same order: this node, then m_cause, then each peer, to
 * collect messages and ids, clear messages or search by class. The tree can be written as DOM XML
 * (which the Element constructor reads back), JSON, streamed XML or indented text.
 */
package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.i18n.resources.IResourceKeyResolver;
import internal.atlaslite.jcce.i18n.resources.localization.LocalizableMessage;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.json.HasToResponseTypes;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.util.Base64Util;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StackUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.logging.Level;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

/*
 * Base class for all exceptions the responses are likely to require parsing from the back.
 * Provides for convenience, base keys for specific, generic responses and maintenance of access to causes.
 * Craft the logging and user content and then pass down to use the constructor.
 * In the event that there is a underlying support exception or other you can pass that
 * in via the Throwable constructor
 *
 */
public class CoreException extends Exception implements HasBuildString, HasLoggableName, HasToResponseTypes  {

	/**
	 * Created lazily by the first add; stays null until then, and getMetadata hands out an empty
	 * map in that case.
	 */
	private Map<String,String> m_hmMetadata;
	private LocalizableMessage m_localizableMessage;
	private LoggableMessage m_loggableMessage;
	/**
	 * Holds CoreException causes, which the Throwable constructor keeps out of the standard
	 * Throwable cause; every recursive walk follows this field.
	 */
	private CoreException m_cause;
	/**
	 * Level.OFF means "not logged"; setLogged maps a null level to OFF, so this field never holds
	 * null.
	 */
	private Level m_loggedLevel = Level.OFF;
	/**
	 * Created by the first addPeer; null until then.
	 */
	private List<CoreException> m_lPeers;  // sometimes you need to know about the peer exceptions

	/**
	 * True for any logged level other than OFF.
	 */
	public boolean isLogged() {
		return !Level.OFF.equals( getLoggedLevel() );
	}

	public Level getLoggedLevel() {
		return m_loggedLevel;
	}

	public void setLogged( Level level ) {
		m_loggedLevel = level==null ? Level.OFF : level;
	}

	public static final String NULL = "[null]";
	public static final String UNKNOWN = "[Unknown]";
	public static final String METADATA_RESOURCEID = "MD_ResourceId";
	
	/**
	 * Compared by intValue against the requested level: FINEST is 300, so the root cause is
	 * included only when the requested level is FINEST or ALL, not FINE (500).
	 */
	private static final Level ROOTCAUSELEVEL = Level.FINEST; // Assuming that all root causes collect at the same level.

	// Constants used for XML marshalling.
	public static final String COREEXCEPTION_ELEMENT = "CCE";
	/**
	 * The compact DOM names read by the Element constructor and written by toXML(Element); both
	 * sides must change together.
	 */
	private static final String METADATA_ELEMENT = "MD";
	private static final String KEY_ATTRIBUTE = "k";
	private static final String CAUSE_ELEMENT = "C";
	private static final String PEERS_ELEMENT = "P";
	
	/***
	 * Construct local CoreException to represent the exception 'e', copying all content from 'e'.
	 * 
	 * @param e
	 */
	protected CoreException( CoreException e ) {
		// Message objects, m_cause and the peer objects are shared by reference; only the metadata
		// map and the peer list get new containers, and only when they are non-empty.
		this.m_loggableMessage = e.m_loggableMessage;
		this.m_localizableMessage = e.m_localizableMessage;
		if( !CollectionUtil.isEmpty(e.m_hmMetadata) ) this.m_hmMetadata = new HashMap<String,String>( e.m_hmMetadata );
		this.m_cause = e.m_cause;
		// The implicit no-arg super leaves the Throwable cause unset, so initCause may be called
		// here once.
		if( null != e.getCause() ) this.initCause( e.getCause() );
		this.m_loggedLevel = e.m_loggedLevel;
		if( !CollectionUtil.isEmpty(e.m_lPeers) ) this.m_lPeers = new ArrayList<CoreException>( e.m_lPeers );
	}
	
	public CoreException( LoggableMessage loggableMessage ) {
		this.m_loggableMessage = loggableMessage;
	}


	public CoreException( LocalizableMessage localizableMessage, LoggableMessage loggableMessage) {
		this.m_localizableMessage = localizableMessage;
		this.m_loggableMessage = loggableMessage;
	}

	public CoreException( LocalizableMessage localizableMessage ) {
		this.m_localizableMessage = localizableMessage;
	}

	public CoreException( Throwable exception ) {
		// A CoreException argument becomes m_cause and the Throwable cause is left null; any other
		// Throwable, including null, is passed to super as the Throwable cause.
		super( ( exception instanceof CoreException? null : exception ) );
		if ( exception instanceof CoreException ) {
			m_cause = (CoreException) exception;
		}
	}

	public CoreException( LoggableMessage loggableMessage, Throwable exception ) {
		// Delegates first so the cause routing above happens before the message is set; the two
		// constructors below follow the same order.
		this( exception );
		this.m_loggableMessage = loggableMessage;
	}

	public CoreException( LocalizableMessage localizableMessage, Throwable exception ) {
		this( exception );
		this.m_localizableMessage = localizableMessage;
	}

	public CoreException( LocalizableMessage localizableMessage, LoggableMessage loggableMessage, Throwable exception ) {
		this( exception );
		this.m_localizableMessage = localizableMessage;
		this.m_loggableMessage = loggableMessage;
	}

	/**
	 * Rebuilds what toXML(Element) wrote: the LOCM and LOGM children, MD metadata, a CCE nested
	 * under C as m_cause, and the CCE children of each P as peers. A Throwable cause is written
	 * out as a synthetic CoreException, so it comes back as m_cause, not as a Throwable cause.
	 */
	public CoreException( Element eleCCE, IResourceKeyResolver resourceKeyResolver ) {
		// Setup localizable and loggable messages:
		Element eleLocalizableMessage = XMLUtil.getChildElementNS( eleCCE, Namespace.NULL, "LOCM" );
		if ( null != eleLocalizableMessage ) this.m_localizableMessage = new LocalizableMessage( eleLocalizableMessage, resourceKeyResolver);

		Element eleLoggableMessage = XMLUtil.getChildElementNS( eleCCE, Namespace.NULL, "LOGM" );
		if ( null != eleLoggableMessage ) this.m_loggableMessage = new LoggableMessage( eleLoggableMessage );
		// extract metadata:
		for ( Element eleMD : XMLUtil.getChildElements( eleCCE, METADATA_ELEMENT ) ) {
			String key =     XMLUtil.getAttributeNS( eleMD, Namespace.NULL, KEY_ATTRIBUTE );
			// Values are Base64 of UTF-8 bytes, as toXML writes them; the trim drops leading and
			// trailing whitespace, and an entry is skipped when the key or the decoded value is
			// undefined.
			String value = StringUtil.toUTF8String( Base64Util.decode( XMLUtil.getText( eleMD ) ) ).trim();
			if ( StringUtil.isDefined( key ) && StringUtil.isDefined( value ) ) this.addMetadata( key, value );
		}

		// extract the cause:
		Element eleCause = XMLUtil.getChildElementNS( eleCCE, Namespace.NULL, CAUSE_ELEMENT );
		if ( null != eleCause ) this.m_cause = new CoreException( XMLUtil.getChildElementNS( eleCause, Namespace.NULL, COREEXCEPTION_ELEMENT ), resourceKeyResolver );

		// extract any peers:
		for ( Element elePeers : XMLUtil.getChildElements( eleCCE, PEERS_ELEMENT ) ) {
			for ( Element elePeer : XMLUtil.getChildElements( elePeers, COREEXCEPTION_ELEMENT ) ) {
				this.addPeer( new CoreException( elePeer, resourceKeyResolver ) );
			}
		}
	}

	/**
	 * Returns a fresh, mutable empty map when no metadata exists; otherwise a read-only view whose
	 * writes throw UnsupportedOperationException and which shows later changes.
	 */
	public Map<String,String> getMetadata() {
		if ( null == m_hmMetadata ) return new HashMap<String, String>();
		return Collections.unmodifiableMap( m_hmMetadata );
	}

	public String getMetadata( String key ) {
		if ( null != m_hmMetadata ) return m_hmMetadata.get( key );
		return null;
	}

	/**
	 * Merges into the existing map, overwriting equal keys; a null argument changes nothing.
	 */
	public void addMetadata( Map<String, String> hmMetadata ) {
		if ( null != hmMetadata ) {
			if ( null == m_hmMetadata ) m_hmMetadata = new HashMap<String, String>();
			m_hmMetadata.putAll( hmMetadata );
		}
	}
	
	/**
	 * Replaces rather than merges; a null argument leaves this exception with no metadata.
	 */
	public void setMetadata( Map<String, String> hmMetadata ) {
		m_hmMetadata = null;
		addMetadata( hmMetadata );
	}

	/**
	 * Missing or unparsable values give the default: "42" gives 42, while " 42" or "12a" make
	 * parseInt throw, so the default is returned.
	 */
	public int getIntegerMetadata( String key, int defaultValue ) {
		String s = getMetadata( key );
		if ( null != s ) {
			try {
				return Integer.parseInt( s );
			}
			catch( Exception e ) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	/**
	 * The default applies only when the key is missing; a present value is always handed to
	 * StringUtil.parseBoolean.
	 */
	public boolean getBooleanMetadata( String key, boolean defaultValue ) {
		String s = getMetadata( key );
		if ( null != s ) return StringUtil.parseBoolean( s );
		return defaultValue;
	}

	public void addMetadata( String key, String value ) {
		if ( null == m_hmMetadata ) m_hmMetadata = new HashMap<String, String>();
		// Removing first makes the HashMap store the key object passed in, rather than keep an
		// equal key from an earlier put.
		m_hmMetadata.remove( key );
		m_hmMetadata.put( key, value );
	}

	/**
	 * Null is ignored; duplicates are kept and insertion order is preserved.
	 */
	public void addPeer( CoreException coreException ) {
		if ( null != coreException ) {
			if ( null == m_lPeers ) m_lPeers = new ArrayList<CoreException>();
			m_lPeers.add( coreException );
		}
	}

	/**
	 * Read-only view of the live list, or an immutable empty list when there are no peers.
	 */
	public List<CoreException> getPeers() {
		if ( null == m_lPeers ) return Collections.emptyList();
		return Collections.unmodifiableList( m_lPeers );
	}

	public boolean localizableMessageExists() {
		return null != m_localizableMessage;
	}

	public boolean loggingMessageExists() {
		return null != m_loggableMessage;
	}

	/* +=	CoreException 	getExceptionOfClass( Class<?> c )
	 * +=
	 * += Return the first inherited CoreException object decendent in the m_cause chain that is
	 * += of the Class<?> 'c' or null if not such exception is found.
	 *
	 */
	public CoreException getExceptionOfClass( Class<?> c ) {
		return ( null != c ) ? getExceptionOfClass( Collections.singletonList( c ) ) : null;
	}

	/**
	 * A null or empty array returns null without searching.
	 */
	public CoreException getExceptionOfClass( Class<?>[] ca ) {
		if ( ( null != ca ) && ( 0 != ca.length ) ) {
			ArrayList<Class<?>> alc = new ArrayList<Class<?>>();
			for ( Class<?> c : ca ) alc.add( c );
			return getExceptionOfClass( alc );
		}
		return null;
	}

	/**
	 * Search order: this node, then the m_cause chain depth-first, then this node's Throwable
	 * cause, then each peer. Classes match by exact name, so a subclass of a listed class does not
	 * match. A null list matches nothing but still recurses and returns null.
	 */
	public CoreException getExceptionOfClass( List<Class<?>> lc ) {
		if ( null != lc ) {
			Iterator<Class<?>> iter = lc.iterator();
			while ( iter.hasNext() ) {
				Class<?> c = iter.next();
				if ( c.getName().equals( this.getClass().getName() ) ) return this;
			}
		}
		if ( null != m_cause ) {
			CoreException coreException = m_cause.getExceptionOfClass( lc );
			if ( null != coreException ) return coreException;
		}

		if ( ( null != this.getCause() ) && ( null != lc ) ) {
			Iterator<Class<?>> iter = lc.iterator();
			while ( iter.hasNext() ) {
				Class<?> c = iter.next();
				// The Throwable cause is not a CoreException, so the wrapper holding it is
				// returned; a list with IOException.class finds the CoreException that wraps an
				// IOException.
				if ( c.getName().equals( this.getCause().getClass().getName() ) ) return this;
			}
		}
		if ( null != m_lPeers ) {
			for ( CoreException coreException : m_lPeers ) {
				CoreException ce = coreException.getExceptionOfClass( lc );
				if ( null != ce ) return ce;
			}
		}

		// did not find desired CoreException
		return null;
	}

	/**
	 * Appends into the caller's list, or a new one when null, in pre-order: this message, the
	 * cause chain's, then each peer's subtree.
	 */
	public List<LocalizableMessage> getLocalizableMessages( List<LocalizableMessage> l ) {
		if ( null == l ) l = new ArrayList<LocalizableMessage>();
		if ( null != m_localizableMessage ) l.add( m_localizableMessage );
		if ( null != m_cause ) m_cause.getLocalizableMessages( l );
		if ( null != m_lPeers ) {
			for ( CoreException coreException : m_lPeers ) {
				coreException.getLocalizableMessages( l );
			}
		}
		return l;
	}

	/**
	 * A separator goes in only when the buffer is non-empty and does not already end with eol, so
	 * nested results are not double-separated. Example with eol ", ": own "A", cause "B", peer "C"
	 * gives "A, B, C". Peers of the cause come before this node's peers.
	 */
	public String resolveLocalizableMessage( IResourceKeyResolver irkr, Locale locale, String eol ) {
		StringBuilder sb = new StringBuilder( 256 );
		if ( null != m_localizableMessage ) {
			if ( StringUtil.isDefined( sb ) && ( ! StringUtil.terminatedBy( sb, eol ) ) ) sb.append( eol );
			String s = m_localizableMessage.getMessage( irkr, locale );
			if ( StringUtil.isDefined( s ) ) 
				sb.append( s );
		}
		if ( null != m_cause ) {
			if ( ( 0 != sb.length() ) && ( ! StringUtil.terminatedBy( sb, eol ) ) ) sb.append( eol );
			sb.append( m_cause.resolveLocalizableMessage( irkr, locale, eol ) );
		}
		if ( null != m_lPeers ) {
			for ( CoreException coreException : m_lPeers ) {
				if ( ( 0 != sb.length() ) && ( ! StringUtil.terminatedBy( sb, eol ) ) ) sb.append( eol );
				sb.append( coreException.resolveLocalizableMessage( irkr, locale, eol ) );
			}
		}
		return sb.toString();
	}

	/**
	 * Same pre-order as getLocalizableMessages; a Throwable cause also adds a synthetic FINEST
	 * message after the cause chain's entries.
	 */
	public List<LoggableMessage> getLoggableMessages( List<LoggableMessage> l ) {
		if ( null == l ) l = new ArrayList<LoggableMessage>();
		if ( null != m_loggableMessage ) l.add( m_loggableMessage );
		if ( null != m_cause ) m_cause.getLoggableMessages( l );
		if ( null != this.getCause() ) 
			l.add( new LoggableMessage( this.getCauseDescription( 0, "\n" ), ROOTCAUSELEVEL ) );
		if ( null != m_lPeers ) {
			for ( CoreException coreException : m_lPeers ) {
				coreException.getLoggableMessages( l );
			}
		}
		return l;
	}

	/**
	 * Level.ALL lets every message through, including the root cause description.
	 */
	public String resolveLoggableMessage( int indent, String eol ) {
		return resolveLoggableMessage( indent, eol, Level.ALL );
	}
	
	/**
	 * Each nesting level indents two more spaces. Loggable messages are filtered by
	 * isLoggableAt(level), and the Throwable cause only by the ROOTCAUSELEVEL comparison.
	 */
	public String resolveLoggableMessage( int indent, String eol, Level level ) {
		StringBuilder sb = new StringBuilder( 256 );
		if ( ( null != m_loggableMessage ) && ( m_loggableMessage.isLoggableAt( level ) ) ) {
			if ( ( 0 != sb.length() ) && ( ! StringUtil.terminatedBy( sb, eol ) ) ) sb.append( eol );
			sb.append( m_loggableMessage.getFormattedMessage( indent, eol ) );
		}
		if ( null != m_cause ) 
			sb.append( m_cause.resolveLoggableMessage( indent + 2, eol, level ) );
		if ( ( null != this.getCause() ) && ( ROOTCAUSELEVEL.intValue() >= level.intValue() ) ) 
			sb.append( this.getCauseDescription( indent + 2, "" + eol ) );
		if ( null != m_lPeers ) {
			for ( CoreException coreException : m_lPeers ) {
				sb.append( coreException.resolveLoggableMessage( indent + 2, eol, level ) );
			}
		}
		return sb.toString();
	}
	
	/**
	 * Uses the same filters and walk as resolveLoggableMessage, but stops at the first hit;
	 * callers can use it to skip building the string.
	 */
	public boolean anyLoggableData( Level level ) {
		if ( ( null != m_loggableMessage ) && ( m_loggableMessage.isLoggableAt( level ) ) ) return true;
		if ( ( null != m_cause ) && ( m_cause.anyLoggableData( level ) ) ) return true;
		if ( ( null != this.getCause() ) && ( ROOTCAUSELEVEL.intValue() >= level.intValue() ) ) return true;
		if ( null != m_lPeers ) {
			for ( CoreException coreException : m_lPeers ) {
				if ( coreException.anyLoggableData( level ) ) 
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Collects defined correlation ids from the loggable messages in pre-order; duplicates are
	 * kept.
	 */
	public List<String> getCorrelationIds( List<String> ls ) {
		if ( null == ls ) ls = new ArrayList<String>();
		if ( ( null != m_loggableMessage ) 
			&& ( StringUtil.isDefined( m_loggableMessage.getCorrelationId() ) ) )
				ls.add( m_loggableMessage.getCorrelationId() );
		if ( null != m_cause ) m_cause.getCorrelationIds( ls );
		if ( null != m_lPeers ) {
			for ( CoreException coreException : m_lPeers ) {
				coreException.getCorrelationIds( ls );
			}
		}
		return ls;
	}

	/**
	 * The ids collected are the defined resource key postfixes of the localizable messages, in the
	 * same pre-order.
	 */
	public List<String> getSystemIds( List<String> ls ) {
		if ( null == ls ) ls = new ArrayList<String>();
		if ( ( null != m_localizableMessage )
			&& ( StringUtil.isDefined( m_localizableMessage.getResourceKeyPostfix() ) ) )
				ls.add( m_localizableMessage.getResourceKeyPostfix() );
		if ( null != m_cause ) m_cause.getSystemIds( ls );
		if ( null != m_lPeers ) {
			for ( CoreException coreException : m_lPeers ) {
				coreException.getSystemIds( ls );
			}
		}
		return ls;
	}

	/**
	 * Clears the whole tree. Because copies share m_cause and the peer objects, clearing through a
	 * copy also clears the original's cause and peers; the Throwable cause is untouched.
	 */
	public void clearLocalizableMessages() {
		m_localizableMessage = null;
		if ( null != m_cause ) m_cause.clearLocalizableMessages();
		if ( null != m_lPeers ) {
			for ( CoreException coreException : m_lPeers ) {
				coreException.clearLocalizableMessages();
			}
		}
	}

	public void clearLoggableMessages() {
		m_loggableMessage = null;
		if ( null != m_cause ) m_cause.clearLoggableMessages();			
		if ( null != m_lPeers ) {
			for ( CoreException coreException : m_lPeers ) {
				coreException.clearLoggableMessages();
			}
		}
	}

	/**
	 * Checks only the standard Throwable cause; an m_cause alone gives false.
	 */
	public boolean haveCause() {
		return null != this.getCause();
	}

	/**
	 * Starts from the Throwable cause, or m_cause when there is none. It prefers getCause at each
	 * step and falls back to m_cause for a CoreException without one, stopping at the first node
	 * with neither. Returns null when this exception has no cause of either kind.
	 */
	public Throwable getUltimateCause() {
		Throwable t = null != this.getCause() ? this.getCause() : m_cause;
		while ( null != t ) {
			if ( t.getCause() != null ) {
				t = t.getCause();
			} 
			else if ( ( t instanceof CoreException ) && ( ( (CoreException) t).m_cause != null ) ) {
				t = ((CoreException)t).m_cause;
			}
			else {
				break;
			}
		}

		return t;
	}

	/**
	 * Yields this exception first, then the same chain getUltimateCause follows; each call to
	 * iterator() starts over from this.
	 */
	public Iterable<Throwable> getCauses() {
		return new Iterable<Throwable>() {
			public Iterator<Throwable> iterator() {
				return new Iterator<Throwable>() {
					Throwable m_current = CoreException.this;
					public boolean hasNext() {
						return m_current != null;
					}
					public Throwable next() {
						if( ! hasNext() )
							throw new NoSuchElementException();
						
						Throwable ret = m_current;
						// A CoreException with a Throwable cause is followed through that cause,
						// never through its m_cause.
						if( ( m_current instanceof CoreException ) && ( m_current.getCause() == null ) ) 
							m_current = ((CoreException)m_current).m_cause;
						else
							m_current = m_current.getCause();
						
						return ret;
					}
				};
			}
		};
	}
	
	/**
	 * Empty when there is no Throwable cause. Otherwise the class name, the message indented one
	 * more, and the StackUtil stack lines indented three more, or a "No call stack available" line
	 * when StackUtil returns none.
	 */
	private String getCauseDescription( int indent, String eol ) {
		StringBuilder sb = new StringBuilder( 256 );
		if ( this.haveCause() ) {
			String classname = this.getCause().getClass().getName();
			String message = this.getCause().getMessage();

			sb.append( StringUtil.getSpaces( indent ) ).append( "Root cause exception: " ).append( classname ).append( eol );
			if ( StringUtil.isDefined( message ) ) {
				sb.append( StringUtil.getSpaces( indent + 1 ) );
				StringUtil.appendWithIndent( sb, message, indent + 1 );
				sb.append( eol );
			}
			String[] sa = StackUtil.getStackTrace( this.getCause(), 10 );
			if ( 0 != sa.length ) {
				sb.append( StringUtil.getSpaces( indent + 1 ) ).append( "Call Stack:" ).append( eol );
				for ( String s : sa ) sb.append( StringUtil.getSpaces( indent + 3 ) ).append( s ).append( eol );
			}
			else {
				sb.append( StringUtil.getSpaces( indent + 1 ) ).append( "No call stack available" ).append( eol );				
			}
		}
		return sb.toString();
	}

	/**
	 * Gives the simple class name, then the unformatted loggable message, then a proximate cause.
	 * A Throwable cause's class name wins over m_cause's own loggable name, e.g. "CoreException:
	 * Save failed (Proximate cause: java.io.IOException)".
	 */
	@Override
	public String getLoggableName() {
		StringBuilder sb = new StringBuilder();
		sb.append( this.getClass().getSimpleName() );
		if( m_loggableMessage != null && m_loggableMessage.messageExists() )
			sb.append( ": " ).append( m_loggableMessage.getUnformattedMessage() );
		
		if( getCause() != null )
			sb.append( " (Proximate cause: " ).append( getCause().getClass().getName() ).append( ')' );
		else if( m_cause != null && m_cause != null )
			sb.append( " (Proximate cause: " ).append( m_cause.getLoggableName() ).append( ')' );
		
		return sb.toString();
	}



	/**
	 * Only the loggable message counts, so any detail message Throwable kept from a cause is
	 * hidden; the result is null when there is no loggable message.
	 */
	@Override
	public String getMessage() {
		if( m_loggableMessage != null )
			return m_loggableMessage.getUnformattedMessage();
		
		return null;
	}
	
	/**
	 * With the null resolver returned in this class, this falls back to getMessage; only a
	 * subclass that returns a resolver gets the ", "-joined localized tree.
	 */
	public String getLocalizedMessage(Locale locale) {
		if( m_localizableMessage != null && getResourceResolver() != null )
			return resolveLocalizableMessage(getResourceResolver(), locale, ", " ); //$NON-NLS-1$
		
		return getMessage();
	}
	
	@Override
	public String getLocalizedMessage() {
		return getLocalizedMessage(Locale.getDefault());
	}
	
	
	
	
	/**
	 * Null here; subclasses override it to turn on localization in getLocalizedMessage.
	 */
	public IResourceKeyResolver getResourceResolver() {
		return null;
	}

	@Override
	public String toString() {
		return toString( 0 );
	}

	/**
	 * Dumps the logged flag, metadata, messages, m_cause, the Throwable cause trace via StackUtil
	 * and the peers, each nested with extra indent.
	 */
	@Override
	public StringBuilder buildString( StringBuilder sb, int indent ) {
		StringUtil.toStringSimpleClass( sb, this, indent );
		StringUtil.toString( sb, "Logged", isLogged(), indent + 1 );
		if ( ! CollectionUtil.isEmpty( m_hmMetadata ) ) {
			sb.append( StringUtil.getSpaces( indent + 1 ) ).append( "Metadata:\n" );
			for ( Map.Entry<String, String> me : m_hmMetadata.entrySet() ) {
				StringUtil.toString( sb, "Key", 	me.getKey(), indent + 2 );
				StringUtil.toString( sb, "Value", me.getValue(), indent + 2 );
			}
		}
		StringUtil.toString( sb, m_localizableMessage, indent + 1 );
		StringUtil.toString( sb, m_loggableMessage, indent + 1 );
		StringUtil.toString( sb, m_cause, indent + 2 );
		sb.append( StringUtil.getSpaces( 2 ) ).append( "Root cause:\n" );
		StringUtil.toString( sb, StackUtil.toBuildString( this.getCause(), 5), indent + 3 );
		if ( ! CollectionUtil.isEmpty( m_lPeers ) ) {
			StringUtil.toString( sb, m_lPeers, indent + 2 );
		}
		return sb;
	}

	/**
	 * Final, so any subclass changes the dump through buildString.
	 */
	public final String toString( int indent ) {
		return buildString( new StringBuilder(), indent ).toString();
	}

	
	/**
	 * <CCE> Element container for model.LocalizableMessage and model.LoggableMessage objects.
	 * <LOCM> Contains a local message in the User's locale.
	 * <LOGM> Contains a local message in a standardized fashion for logging.
	 */
	
	public Element toXML( Element parent ) throws Exception {
		// Returns the parent, not the new CCE element, so chained calls keep appending to the same
		// parent.
		Element cce = XMLUtil.appendChildNS( parent, Namespace.NULL, COREEXCEPTION_ELEMENT );
		if ( null != m_localizableMessage ) m_localizableMessage.toXML( cce );
		if ( null != m_loggableMessage ) m_loggableMessage.toXML( cce );
		if ( null != m_hmMetadata ) {
			for ( String key : m_hmMetadata.keySet() ) {
				String value = m_hmMetadata.get( key );
				Element md = XMLUtil.createElementNS( cce.getOwnerDocument(), Namespace.NULL, METADATA_ELEMENT );
				// Base64 of the UTF-8 bytes lets any text survive as element content; the Element
				// constructor decodes it back.
				XMLUtil.setText( md, Base64Util.encode( value.getBytes( "UTF-8" ) ) );
				XMLUtil.setAttributeNS( md, Namespace.NULL, KEY_ATTRIBUTE, key );
				cce.appendChild( md );
			}
		}
		
		// m_cause wins when both kinds of cause exist. Otherwise the Throwable cause is written as
		// a synthetic CoreException holding only its class name at FINEST, so readers keep only
		// the class name.
		if ( null != m_cause ) {
			Element cause = XMLUtil.createElementNS( cce.getOwnerDocument(), Namespace.NULL, CAUSE_ELEMENT );
			cce.appendChild( cause );
			m_cause.toXML( cause );
		}
		else if ( null != this.getCause() ) {
			LoggableMessage lm = new LoggableMessage( this.getCause().getClass().getName(), ROOTCAUSELEVEL );
			CoreException crExcept = new CoreException( lm );
			Element cause = XMLUtil.createElementNS( cce.getOwnerDocument(), Namespace.NULL, CAUSE_ELEMENT );
			cce.appendChild( cause );
			crExcept.toXML( cause );
		}
		
		// Every peer goes under a single P element, matching the nested loop in the Element
		// constructor.
		if ( ( null != m_lPeers ) && ( 0 != m_lPeers.size() ) ) {
			Element peers = XMLUtil.createElementNS( cce.getOwnerDocument(), Namespace.NULL, PEERS_ELEMENT );
			cce.appendChild( peers );
			for ( CoreException coreException : m_lPeers ) {
				coreException.toXML( peers );
			}
		}
		
		return parent;
	}
	
	/**
	 * Element names for the JSON, streamed XML and text forms, separate from the compact DOM names
	 * above.
	 */
	public static final String ELEMENT_COREEXCEPTION = "CoreException";
	public static final String ELEMENT_USERMESSAGE   = "UserMessage";
	public static final String ELEMENT_SYSTEMMESSAGE = "SystemMessage";
	private static final String ELEMENT_METADATA      = "Metadata";
	// METADATA subelements
	private static final String ATTRIBUTE_KEY         = "key";
	private static final String ATTRIBUTE_VALUE       = "value";
	private static final String ELEMENT_CAUSE	       = "Cause";
	private static final String ELEMENT_PEERS         = "Peers";

	/**
	 * Writes a named "CoreException" object. Each cause and peer is wrapped in an extra anonymous
	 * object, because the nested call writes its own name first, e.g. Cause: { CoreException:
	 * {...} }. Metadata values are Base64 encoded here.
	 */
	@Override
	public void toJson( JSONHandler txt ) throws IOException {
		txt.name( ELEMENT_COREEXCEPTION );
		txt.startObject();
		if ( null != m_localizableMessage ) {
			txt.name( ELEMENT_USERMESSAGE );
			m_localizableMessage.toJson( txt );
		}
		if ( null != m_loggableMessage ) {
			txt.name( ELEMENT_SYSTEMMESSAGE );
			m_loggableMessage.toJson( txt );
		}
		if ( null != m_hmMetadata ) {
			txt.name( ELEMENT_METADATA );
			txt.startArray();
			for ( String key : m_hmMetadata.keySet() ) {
				String value = m_hmMetadata.get( key );
				txt.startObject();
				JSONUtils.value( txt, ATTRIBUTE_KEY, key );
				JSONUtils.value( txt, ATTRIBUTE_VALUE, Base64Util.encode( value.getBytes( "UTF-8" ) ) );
				txt.endObject();
			}
			txt.endArray();
		}
		if ( null != m_cause ) {
			txt.name( ELEMENT_CAUSE );
			txt.startObject();
			m_cause.toJson( txt );
			txt.endObject();
		}
		else if ( null != this.getCause() ) {
			LoggableMessage lm = new LoggableMessage( this.getCause().getClass().getName(), ROOTCAUSELEVEL );
			CoreException crExcept = new CoreException( lm );
			txt.name( ELEMENT_CAUSE );
			txt.startObject();
			crExcept.toJson( txt );
			txt.endObject();
		}

		if ( ( null != m_lPeers ) && ( 0 != m_lPeers.size() ) ) {
			txt.name( ELEMENT_PEERS );
			txt.startArray();
			for ( CoreException coreException : m_lPeers ) {
				txt.startObject();
				coreException.toJson( txt );
				txt.endObject();
			}
			txt.endArray();
		}
		txt.endObject();
	}

	@Override
	public void toXml( XMLStreamWriter txt ) throws XMLStreamException {
		Namespace ns = Namespace.NULL;
		XMLUtil.startElementNS( txt, ns, ELEMENT_COREEXCEPTION );
		if ( null != m_localizableMessage ) {
			XMLUtil.startElementNS( txt, ns, ELEMENT_USERMESSAGE );
			m_localizableMessage.toXml( txt );
			XMLUtil.endElementNS( txt );
		}
		if ( null != m_loggableMessage ) {
			XMLUtil.startElementNS( txt, ns, ELEMENT_SYSTEMMESSAGE );
			m_loggableMessage.toXml( txt );
			XMLUtil.endElementNS( txt );
		}
		if ( null != m_hmMetadata ) {
			for ( String key : m_hmMetadata.keySet() ) {
				String value = m_hmMetadata.get( key );
				XMLUtil.startElementNS( txt, ns, ELEMENT_METADATA );
				XMLUtil.setAttributeNS( txt, ns, ATTRIBUTE_KEY, key );
				txt.writeCharacters( XMLUtil.fixForXML( value ) );
				XMLUtil.endElementNS( txt );
			}
		}
		if ( null != m_cause ) {
			XMLUtil.startElementNS( txt, ns, ELEMENT_CAUSE );
			m_cause.toXml( txt );
			XMLUtil.endElementNS( txt );
		}
		else if ( null != this.getCause() ) {
			LoggableMessage lm = new LoggableMessage( this.getCause().getClass().getName(), ROOTCAUSELEVEL );
			CoreException crExcept = new CoreException( lm );
			XMLUtil.startElementNS( txt, ns, ELEMENT_CAUSE );
			crExcept.toXml( txt );
			XMLUtil.endElementNS( txt );
		}

		if ( ( null != m_lPeers ) && ( 0 != m_lPeers.size() ) ) {
			XMLUtil.startElementNS( txt, ns, ELEMENT_PEERS );
			for ( CoreException coreException : m_lPeers ) {
				coreException.toXml( txt );
			}
			XMLUtil.endElementNS( txt );
		}
		XMLUtil.endElementNS( txt );
	}

	@Override
	public String toText() {
		return toText( 0 );
	}

	/**
	 * Indented, human-readable form: each nested section adds one space, metadata values appear
	 * unencoded, and a Throwable cause appears only as its class name through the synthetic
	 * CoreException.
	 */
	public String toText( int indent ) {
		StringBuilder builder = new StringBuilder( 512 );
		builder.append( StringUtil.getSpaces( indent ) ).append( ELEMENT_COREEXCEPTION ).append( ":\n" );
		if ( null != m_localizableMessage ) {
			builder.append( StringUtil.getSpaces( indent + 1 ) ).append( ELEMENT_USERMESSAGE ).append( ":\n" );
			builder.append( m_localizableMessage.toText( indent + 2 ) );
		}
		if ( null != m_loggableMessage ) {
			builder.append( StringUtil.getSpaces( indent + 1 ) ).append( ELEMENT_SYSTEMMESSAGE ).append( ":\n" );
			builder.append( m_loggableMessage.toText( indent + 2 ) );
		}
		if ( null != m_hmMetadata ) {
			builder.append( StringUtil.getSpaces( indent + 1 ) ).append( ELEMENT_METADATA ).append( ":\n" );
			for ( String key : m_hmMetadata.keySet() ) {
				String value = m_hmMetadata.get( key );
				builder.append( StringUtil.getSpaces( indent + 2 ) ).append( ATTRIBUTE_KEY ).append( ": " ).append( key ).append( "\n" );
				builder.append( StringUtil.getSpaces( indent + 2 ) ).append( ATTRIBUTE_VALUE ).append( ": " ).append( value ).append( "\n" );
			}
		}
		if ( null != m_cause ) {
			builder.append( StringUtil.getSpaces( indent + 1 ) ).append( ELEMENT_CAUSE  ).append( ":\n" );
			builder.append( m_cause.toText( indent + 2 ) );
		}
		else if ( null != this.getCause() ) {
			LoggableMessage lm = new LoggableMessage( this.getCause().getClass().getName(), ROOTCAUSELEVEL );
			CoreException crExcept = new CoreException( lm );
			builder.append( StringUtil.getSpaces( indent + 1 ) ).append( ELEMENT_CAUSE  ).append( ":\n" );
			builder.append( crExcept.toText( indent + 2 ) );
		}
		if ( ( null != m_lPeers ) && ( 0 != m_lPeers.size() ) ) {
			builder.append( StringUtil.getSpaces( indent + 1 ) ).append( ELEMENT_PEERS ).append( ":\n" );
			for ( CoreException coreException : m_lPeers ) {
				builder.append( coreException.toText( indent + 2 ) );
			}
		}
		return builder.toString();
	}
	}
