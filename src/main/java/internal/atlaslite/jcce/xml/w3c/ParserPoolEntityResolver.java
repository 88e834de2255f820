/*
 * Loads a set of schema documents into memory once, at construction, and serves them to a SAX
 * parser as entities by matching their locations against requested system ids. The constructor
 * merges the xsds and additionally locations and loads each one relative to schemaBasePath. It
 * also registers the xsds locations, but not the additional ones, with the shared parser pool.
 * After that, resolveEntity only reads the loaded location and content pairs.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.io.MemoryInputStream;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parser pool entity resolver.
 */
public class ParserPoolEntityResolver implements EntityResolver
{
   /** Schema locations paired with their loaded contents. */
   private final Collection<? extends Map.Entry<? extends String, ? extends byte[]>> m_entities;
   
   /**
    * Constructs a new entity resolver.
    * 
    * @throws CoreException
    *                when failed to load XSD or XJB for parser pool preparation
    */
   public ParserPoolEntityResolver(String schemaBasePath, Collection<? extends String> xsds, Collection<? extends String> additionally) throws CoreException
   {
      // Stays null when both collections are empty, which leaves the resolver with no entities.
      Iterable<? extends String> locations = null;
      
      if( !CollectionUtil.isEmpty( xsds ) )
      {
         if( !CollectionUtil.isEmpty( additionally ) )
         {
            locations = CollectionUtil.aggregate( xsds, additionally );
         }
         else
         {
            locations = xsds;
         }
      }
      else if( !CollectionUtil.isEmpty( additionally ) )
      {
         locations = additionally;
      }

      if( locations != null )
      {
         final List<Map.Entry<String, byte[]>> col = new ArrayList<Map.Entry<String, byte[]>>();

         for( final String xsd : locations )
         {
            // Each location is loaded here, so a location that fails to load stops construction
            // rather than a later parse.
            col.add( CollectionUtil.newEntry( xsd, XMLParserPool.loadSchema( schemaBasePath, xsd ) ) );
         }

         m_entities = CollectionUtil.finalize( col );
      }
      else
      {
         m_entities = Collections.emptyList();
      }
      
      if( !CollectionUtil.isEmpty( xsds ) )
      {
         final XMLParserPool pp = XMLParserPoolInstance.getPool();
         
         // each xsd requested via xsds is also registered with the parser pool
         for( final String xsd : xsds )
         {
            pp.registerSchema( xsd );
         }
      }
   }

   /**
    * {@inheritDoc}
    */
   public InputSource resolveEntity( final String publicId, final String systemId ) throws SAXException, IOException
   {
      // A null return tells the parser to open the system id itself, which is the usual SAX
      // fallback.
      if( !StringUtil.isDefined( systemId ) )
      {
         return null;
      }
      
      for( final Map.Entry<? extends String, ? extends byte[]> entry : m_entities )
      {
         // This is a substring test, so key "a.xsd" matches system id "file:/s/a.xsd"; when
         // several keys occur in the id, the first in list order wins.
         if( systemId.indexOf( entry.getKey() ) >= 0 )
         {
            return new InputSource( new MemoryInputStream( entry.getValue() ) );
         }
      }
      
      return null;
   }
}
