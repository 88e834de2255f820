package com.novell.nds.dirxml.driver.jdbc.util;

import java.sql.Connection;

/**
 * A class that mimics the transaction isolation levels supported by the JDBC
 * connection.
 */
public class TransactionIsolationLevel
{
   /** The transaction isolation level has not been set. */
   public static final TransactionIsolationLevel UNSUPPORTED =
      new TransactionIsolationLevel("unsupported", Connection.TRANSACTION_NONE, -1);
   /** Transactions are not supported. */
   public static final TransactionIsolationLevel NONE =
      new TransactionIsolationLevel("none", Connection.TRANSACTION_NONE, 0);
   /** A constant indicating that dirty reads and nonrepeatable reads can
    *  occur.
    */
   public static final TransactionIsolationLevel READ_UNCOMMITTED =
      new TransactionIsolationLevel("read uncommitted", Connection.TRANSACTION_READ_UNCOMMITTED, 1);
   /**
    * A constant indicating that dirty reads are prevented; nonrepeatable
    * reads and phantom reads can occur.
    */
   public static final TransactionIsolationLevel READ_COMMITTED =
      new TransactionIsolationLevel("read committed", Connection.TRANSACTION_READ_COMMITTED, 2);
   /**
    * A constant indicating that dirty reads and nonrepeatable reads are
    * prevented; phantom reads can occur.
    */
   public static final TransactionIsolationLevel REPEATABLE_READ =
      new TransactionIsolationLevel("repeatable read", Connection.TRANSACTION_REPEATABLE_READ, 3);
   /**
    * A constant indicating that dirty reads, nonrepeatable reads, and phantom
    * reads are prevented.
    */
   public static final TransactionIsolationLevel SERIALIZABLE =
      new TransactionIsolationLevel("serializable", Connection.TRANSACTION_SERIALIZABLE, 4);

   /**
    * This must follow the constants, because static fields initialise in textual order.
    * UNSUPPORTED can be found only here, by its name, because it shares TRANSACTION_NONE with
    * NONE.
    */
   private static final TransactionIsolationLevel[] LEVELS =
   {
      NONE,
      READ_UNCOMMITTED,
      READ_COMMITTED,
      REPEATABLE_READ,
      SERIALIZABLE,
      UNSUPPORTED
   };
   
   /**
    * Returns the transaction isolation level based on a {@link java.sql.Connection}
    * transaction isolation level value.
    */
   public static TransactionIsolationLevel GetLevel(int level)
   {
      // TRANSACTION_NONE always maps to NONE, never to UNSUPPORTED. Any value not listed returns
      // null.
      switch(level)
      {
         case Connection.TRANSACTION_NONE:
         {
            return NONE;
         }
         case Connection.TRANSACTION_READ_COMMITTED:
         {
            return READ_COMMITTED;
         }
         case Connection.TRANSACTION_READ_UNCOMMITTED:
         {
            return READ_UNCOMMITTED;
         }
         case Connection.TRANSACTION_REPEATABLE_READ:
         {
            return REPEATABLE_READ;
         }
         case Connection.TRANSACTION_SERIALIZABLE:
         {
            return SERIALIZABLE;
         }
      }

      return null;
   }

   /**
    * Obtains the transaction isolation level based on a {@link TransactionIsolationLevel}
    * {@link #toString()}.
    */
   public static TransactionIsolationLevel GetLevel(String str)
   {
      for (int i = 0; i < LEVELS.length; i++)
      {
         if (LEVELS[i].equals(str))
         {
            return LEVELS[i];
         }
      }

      return null;
   }


   /**
    * The {@link java.sql.Connection} level.
    */
   private int level;

   private String name;
   /**
    * Weight to apply during transaction level comparison.
    */
   private int weight;

   /**
    * Weight, not the JDBC level, orders the levels. The JDBC constants run 0, 1, 2, 4, 8, while
    * the weights run 0 to 4, with UNSUPPORTED at -1 below NONE.
    */
   private TransactionIsolationLevel(String name, int level, int weight)
   {
      this.name   = name;
      this.level  = level;
      this.weight = weight;
   }

   public String toString()
   {
      return name;
   }

   public int getLevel()
   {
      return level;
   }

   /**
    * Obtains the weight of the transaction level.
    */
   public int getWeight()
   {
      return weight;
   }

   /**
    * Compares two transaction levels.
    */
   public int compareTo(TransactionIsolationLevel comparing)
   {
      // Orders by weight only, and a null argument throws NullPointerException. Each constant has
      // a distinct weight, so 0 means the same level.
      if (weight < comparing.getWeight())
      {
         return -1;
      }
      else
      if (weight > comparing.getWeight())
      {
         return 1;
      }
      
      return 0;
   }

   /**
    * This overloads rather than overrides Object.equals. It ignores case, and null gives false.
    */
   public boolean equals(String mode)
   {
      return (name.equalsIgnoreCase(mode) ? true : false);
   }

   /**
    * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the same
    * message, so callers need not catch it.
    */
   static Class classForName(String className)
   {
      try
      {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
