/*
 * Swing window for working against one LDAP directory with admin credentials: it reads or writes
 * one attribute of a target object, searches, lists children, dumps all attributes and fetches the
 * schema, and appends results to a message log. Each button handler reads the current field values
 * and builds a new JNDIStore for the credentials and the selected directory type. It attaches one
 * replica from newReplica, runs a single operation, then appends either a result or the
 * throwable's text to the messages area. No connection is kept between clicks; the handlers share
 * only the Swing components, which getDirectoryType and getScope turn into store and search
 * settings. Closing the window ends the JVM.
 */
package internal.atlaslite.jcce.ldap.jndi.applications.ldapbrowser;

import internal.atlaslite.jcce.datasource.SimpleWritableDataSource;
import internal.atlaslite.jcce.ldap.jndi.JNDIStore;
import internal.atlaslite.jcce.ldap.jndi.JNDIStoreReplica;
import internal.atlaslite.jcce.ldap.jndi.schema.SchemaDescriptor;
import internal.atlaslite.jcce.ldap.jndi.util.DirType;
import internal.atlaslite.jcce.ldap.jndi.util.LdapGUID;
import internal.atlaslite.jcce.util.StringUtil;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class LdapUtilityFrame extends JFrame {
  JPanel contentPane;
  JPanel jTopPanel                 = new JPanel();
  JPanel jTopNorthPanel            = new JPanel();
  JPanel jTopSouthPanel            = new JPanel();

  JPanel jCenterPanel              = new JPanel();
  JPanel jBottomPanel              = new JPanel();
  JPanel jBottomEastPanel          = new JPanel();
  JPanel jBottomCenterPanel        = new JPanel();
  JPanel jBottomWestPanel          = new JPanel();

  /**
   * Each labelled input sits in its own BorderLayout panel, with the caption north and the control
   * in the center, so each grid cell shows the caption above its field.
   */
  JPanel panelIPAddress            = new JPanel(new BorderLayout());
  JPanel panelPort                 = new JPanel(new BorderLayout());
  JPanel panelAdminDN              = new JPanel(new BorderLayout());
  JPanel panelAdminPassword        = new JPanel(new BorderLayout());
  JPanel panelTargetObjectDN       = new JPanel(new BorderLayout());
  JPanel panelTargetAttribute      = new JPanel(new BorderLayout());
  JPanel panelSecure               = new JPanel(new BorderLayout());  // or unsecure
  JPanel panelSearchBase           = new JPanel(new BorderLayout());  // Search Base FDN
  JPanel panelSearchFilter         = new JPanel(new BorderLayout());  // Filter for search
  /**
   * Four cells hold the four directory-type radio buttons, in the order they are added below.
   */
  JPanel panelDirectoryTypes       = new JPanel(new GridLayout(2,2));
  /**
   * Four cells hold the "Scope:" label followed by the three scope buttons.
   */
  JPanel panelScopes               = new JPanel(new GridLayout(2,2));
  
  JPanel panelTargetAttributeValue = new JPanel(new BorderLayout());
  JPanel panelMessages             = new JPanel(new BorderLayout());  // Message Output

  /**
   * Handlers read these fields fresh on every click, so edits take effect on the next operation;
   * the column counts only set the preferred width.
   */
  private JTextField textLdapIp                 = new JTextField(20);
  private JTextField textLdapPort               = new JTextField(8);
  private JTextField textAdminDN                = new JTextField(100);
  /**
   * A plain JTextField, so the password is shown as typed and read with getText like the other
   * fields.
   */
  private JTextField textAdminPassword          = new JTextField(20);
  private JTextField textTargetObjectDN         = new JTextField(100);
  private JTextField textTargetAttribute        = new JTextField(50);
  private JTextField textSearchBase             = new JTextField(30);
  private JTextField textSearchFilter           = new JTextField(30);
  private JCheckBox  checkBoxSecure             = new JCheckBox();
  /**
   * Serves both directions: Read and Search overwrite it, and Write sends its whole text as the
   * new attribute value.
   */
  private JTextArea  textTargetAttributeValue   = new JTextArea(20, 20);
  /**
   * Acts as an append-only log: handlers append by rebuilding the full text with getText plus new
   * lines, and only Reset Messages clears it.
   */
  private JTextArea  textMessages               = new JTextArea(20, 20);

  private JButton    jButtonWrite               = new JButton("Write");
  private JButton    jButtonRead                = new JButton("Read");
  private JButton    jButtonSearch              = new JButton("Search");
  private JButton    jButtonGetChildren         = new JButton("Get Children");
  private JButton    jButtonGetAttributes       = new JButton("Get Attributes");
  private JButton    jButtonGetSchema           = new JButton("Get Schema");
  private JButton    jButtonResetMessages       = new JButton("Reset Messages");
  /**
   * Only the Active Directory and iPlanet buttons map to their own DirType in getDirectoryType;
   * the eDirectory and "Unused" buttons both yield DirType.EDIR.
   */
  JRadioButton       edirButton                 = new JRadioButton("eDirectory");
  JRadioButton       nvdsButton                 = new JRadioButton("Unused");
  JRadioButton       iPlanetButton              = new JRadioButton("iPlanet");
  JRadioButton       adButton                   = new JRadioButton("Active Directory");
  ButtonGroup        groupDirType               = new ButtonGroup();
  JRadioButton       scopeObjectButton          = new JRadioButton("Object");
  JRadioButton       scopeOneLevelButton        = new JRadioButton("One Level");
  JRadioButton       scopeSubTreeButton         = new JRadioButton("SubTree");
  ButtonGroup        groupScope                 = new ButtonGroup();

  /**Construct the frame*/
  public LdapUtilityFrame() {
    // Needed so processWindowEvent receives window events, including WINDOW_CLOSING, without any
    // registered listener.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try {
      jbInit();
    }
    catch (Exception e) {
      // A failure in jbInit is only printed; the constructor still returns, possibly with a partly
      // built window.
      e.printStackTrace();
    }
  }

  /**
   * Builds the single replica that every handler attaches to its store. Integer.parseInt throws
   * NumberFormatException for a non-numeric port, such as an empty field; each caller catches it
   * as a Throwable and logs it. For example, "389" becomes 389.
   */
  private JNDIStoreReplica newReplica(JNDIStore us, String ip, String port, boolean secure)
  {
    JNDIStoreReplica.JNDIStoreReplicaParams params = new JNDIStoreReplica.JNDIStoreReplicaParams()
      .setHost(ip)
      .setPort(Integer.parseInt(port))
      .setSecureConnection(secure)
      .setMaxConnections(10);

    // The id and name match the "UserStorePseudoDN" store id used by every handler.
    return new JNDIStoreReplica("UserStorePseudoDN", "User Store Replica", us, params);
  }

  //Component initialization
  private void jbInit() throws Exception  {
    // Builds the whole layout first, then registers one listener per button; the listeners capture
    // the fields, so they must exist before any click.
    contentPane = (JPanel) this.getContentPane();

    contentPane.setLayout(new BorderLayout());
    Border b = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    contentPane.setBorder(b);
    this.setSize(new Dimension(700, 700));
    this.setTitle("Liberty Ldap Writer");

    jTopPanel.setLayout(new BorderLayout());
    // Exactly nine panels are added below and fill this grid row by row: IP, port, admin DN,
    // password, target DN, attribute name, secure, search base and search filter.
    jTopNorthPanel.setLayout(new GridLayout(3,3));
    jTopSouthPanel.setLayout(new BorderLayout());

    panelIPAddress.add(new JLabel("Ldap IP:"), BorderLayout.NORTH);
    textLdapIp.setEditable(true);
    // Default connection and target values that the user is expected to overwrite before clicking.
    textLdapIp.setText("203.0.113.10");
    panelIPAddress.add(textLdapIp, BorderLayout.CENTER);
    jTopNorthPanel.add(panelIPAddress);

    panelPort.add(new JLabel("Ldap Port:"), BorderLayout.NORTH);
    textLdapPort.setEditable(true);
    textLdapPort.setText("389");
    panelPort.add(textLdapPort, BorderLayout.CENTER);
    jTopNorthPanel.add(panelPort);

    panelAdminDN.add(new JLabel("Admin DN:"), BorderLayout.NORTH);
    textAdminDN.setEditable(true);
    textAdminDN.setText("cn=admin,o=acme");
    panelAdminDN.add(textAdminDN, BorderLayout.CENTER);
    jTopNorthPanel.add(panelAdminDN);

    panelAdminPassword.add(new JLabel("Admin Password:"), BorderLayout.NORTH);
    textAdminPassword.setEditable(true);
    textAdminPassword.setText("secret");
    panelAdminPassword.add(textAdminPassword, BorderLayout.CENTER);
    jTopNorthPanel.add(panelAdminPassword);

    panelTargetObjectDN.add(new JLabel("Target Object DN:"), BorderLayout.NORTH);
    textTargetObjectDN.setEditable(true);
    textTargetObjectDN.setText("o=acme");
    panelTargetObjectDN.add(textTargetObjectDN, BorderLayout.CENTER);
    jTopNorthPanel.add(panelTargetObjectDN);

    panelTargetAttribute.add(new JLabel("Target Attribute Name:"), BorderLayout.NORTH);
    textTargetAttribute.setEditable(true);
    textTargetAttribute.setText("nidsWsfServiceXML");
    panelTargetAttribute.add(textTargetAttribute, BorderLayout.CENTER);
    jTopNorthPanel.add(panelTargetAttribute);

    panelSecure.add(new JLabel("Secure:"), BorderLayout.WEST);
    checkBoxSecure.setEnabled(true);
    panelSecure.add(checkBoxSecure, BorderLayout.CENTER);
    jTopNorthPanel.add(panelSecure);

    panelSearchBase.add(new JLabel("Search Base FDN:"), BorderLayout.NORTH);
    textSearchBase.setEditable(true);
    // Both search fields start empty; Search passes them to doAdminSearch as typed.
    textSearchBase.setText("");
    panelSearchBase.add(textSearchBase, BorderLayout.CENTER);
    jTopNorthPanel.add(panelSearchBase);

    panelSearchFilter.add(new JLabel("Search Filter:"), BorderLayout.NORTH);
    textSearchFilter.setEditable(true);
    textSearchFilter.setText("");
    panelSearchFilter.add(textSearchFilter, BorderLayout.CENTER);
    jTopNorthPanel.add(panelSearchFilter);

    // Selecting SubTree matches the default that getScope returns when neither of the other scope
    // buttons is selected.
    scopeSubTreeButton.setSelected(true);
    groupScope.add(scopeObjectButton);
    groupScope.add(scopeOneLevelButton);
    groupScope.add(scopeSubTreeButton);
    panelScopes.add(new JLabel("Scope:"));
    panelScopes.add(scopeObjectButton);
    panelScopes.add(scopeOneLevelButton);
    panelScopes.add(scopeSubTreeButton);
    jTopSouthPanel.add(panelScopes, BorderLayout.EAST);

    // Selecting eDirectory matches the EDIR default that getDirectoryType starts from.
    edirButton.setSelected(true);
    groupDirType.add(edirButton);
    groupDirType.add(nvdsButton);
    groupDirType.add(adButton);
    groupDirType.add(iPlanetButton);
    panelDirectoryTypes.add(edirButton);
    panelDirectoryTypes.add(nvdsButton);
    panelDirectoryTypes.add(adButton);
    panelDirectoryTypes.add(iPlanetButton);
    jTopSouthPanel.add(panelDirectoryTypes, BorderLayout.WEST);

    jTopPanel.add(jTopNorthPanel, BorderLayout.NORTH);
    jTopPanel.add(jTopSouthPanel, BorderLayout.SOUTH);

    jCenterPanel.setLayout(new BorderLayout());
    panelTargetAttributeValue.add(new JLabel("Target Attribute Value:"), BorderLayout.NORTH);
    {
      textTargetAttributeValue.setEditable(true);
      textTargetAttributeValue.setText("<put value here>");
      // Scroll bars are always shown, so long values such as XML stay reachable in both
      // directions.
      JScrollPane targetAttributeValueScrollPane = new JScrollPane(textTargetAttributeValue, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      panelTargetAttributeValue.add(targetAttributeValueScrollPane, BorderLayout.CENTER);
      jCenterPanel.add(panelTargetAttributeValue, BorderLayout.NORTH);
    }

    panelMessages.add(new JLabel("Messages:"), BorderLayout.NORTH);
    {
      // Read-only so that handlers are the only writers of the log.
      textMessages.setEditable(false);
      JScrollPane messagesScrollPane = new JScrollPane(textMessages, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      panelMessages.add(messagesScrollPane, BorderLayout.CENTER);
      jCenterPanel.add(panelMessages, BorderLayout.CENTER);
    }

    // The three button panels keep JPanel's default FlowLayout, so the BorderLayout constraints
    // passed when the buttons are added have no effect; the buttons appear in the order they are
    // added.
    jBottomPanel.setLayout(new BorderLayout());
    jBottomPanel.add(jBottomEastPanel, BorderLayout.EAST);
    jBottomPanel.add(jBottomCenterPanel, BorderLayout.CENTER);
    jBottomPanel.add(jBottomWestPanel, BorderLayout.WEST);
    
    jBottomEastPanel.add(jButtonRead, BorderLayout.EAST);
    jBottomEastPanel.add(jButtonWrite, BorderLayout.CENTER);
    jBottomEastPanel.add(jButtonSearch, BorderLayout.WEST);
    jBottomWestPanel.add(jButtonResetMessages, BorderLayout.CENTER);

    jBottomCenterPanel.add(jButtonGetChildren, BorderLayout.EAST);
    jBottomCenterPanel.add(jButtonGetAttributes, BorderLayout.CENTER);
    jBottomCenterPanel.add(jButtonGetSchema, BorderLayout.WEST);

    contentPane.add(jTopPanel, BorderLayout.NORTH);
    contentPane.add(jCenterPanel, BorderLayout.CENTER);
    contentPane.add(jBottomPanel, BorderLayout.SOUTH);

    // Read: fetches one named attribute of the target object and shows its value or values in the
    // value area.
    jButtonRead.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        String ip = textLdapIp.getText();
        String port = textLdapPort.getText();
        String adminDN = textAdminDN.getText();
        String adminPassword = textAdminPassword.getText();
        String targetObjectDN = textTargetObjectDN.getText();
        String targetAttribute = textTargetAttribute.getText();
        boolean secure = checkBoxSecure.isSelected();
        // Cleared before connecting, so a failed read or a missing attribute leaves "<no value>"
        // instead of stale text.
        textTargetAttributeValue.setText("<no value>");

        if (null == ip) {
          System.out.println("IP Address CANNOT be null");
          return;
        }

        try {
          // A new store is built per click from the current fields and the selected directory
          // type; the replica must be added before any operation uses it.
          JNDIStore us = new JNDIStore("UserStorePseudoDN", "User Store", adminDN, adminPassword, getDirectoryType());
          us.addUserStoreReplica(newReplica(us, ip, port, secure));

          // Read only the target attribute of the target object
          SimpleWritableDataSource ds = new SimpleWritableDataSource(targetObjectDN);
          // Only the named attribute is requested; getObject fills ds, whose Attributes are read
          // back below.
          us.getObject(targetObjectDN, Collections.singletonList(targetAttribute), ds, null);

          Attributes attrs = ds.getAttributes();
          if (null != attrs) {
            Attribute attr = attrs.get(targetAttribute);
            if (null != attr) {
              // A size of exactly 1 is shown as a bare value. Any other size, including 0, takes
              // the multi-valued branch: a size of 3 yields the header plus three lines, and a
              // size of 0 yields only the header.
              if (1 == attr.size()) {
                // Single Valued Attribute
                Object obj = attr.get();
                if (obj instanceof String) {
                  String str = (String) obj;
                  textTargetAttributeValue.setText(str);
                } else if (obj instanceof byte[]) {
                  byte[] b = (byte[]) obj;
                  LdapGUID guid = new LdapGUID(b);
                  String guidAsHexString = guid.getAsEscapedHexString() + "\n";
                  textTargetAttributeValue.setText(guidAsHexString);
                } else {
                  String header = "[*** Attribute Class: ***] " + obj.getClass().getName() + "\n";
                  header += "[*** Attribute Value: ***] " + obj;
                  textTargetAttributeValue.setText(header);
                }
              } else {
                // Multi Valued Attribute
                StringBuffer sb = new StringBuffer("[*** Multi Valued Attribute ***]\n");
                // In the multi-valued branch only String values are printed bare; every other
                // value, byte arrays included, gets a class-name and toString block.
                for (int i=0; i<attr.size(); i++) {
                  Object obj = attr.get(i);
                  if (obj instanceof String) {
                    String str = (String) obj;
                    sb.append(str).append("\n");
                  } else {
                    String header = "[*** Attribute Class: ***] " + obj.getClass().getName() + "\n";
                    header += "[*** Attribute Value: ***] " + obj;
                    sb.append(header);
                  }
                }
                textTargetAttributeValue.setText(sb.toString());
              }
            }
          }

          // Appended whenever no exception occurs, even if the object had no such attribute and
          // the value area still says "<no value>".
          textMessages.setText(textMessages.getText() + "[*** Read Success ***]\n");
        } catch (Throwable tt) {
          tt.printStackTrace();
          textMessages.setText(textMessages.getText() + "Throwable: " + tt.toString() + "\n");
        }
      }
    });

    // Write: replaces the target attribute with the entire contents of the value area as one
    // string, so placeholder text such as "<put value here>" is written too if it was not
    // replaced.
    jButtonWrite.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        String ip = textLdapIp.getText();
        String port = textLdapPort.getText();
        String adminDN = textAdminDN.getText();
        String adminPassword = textAdminPassword.getText();
        String targetObjectDN = textTargetObjectDN.getText();
        String targetAttribute = textTargetAttribute.getText();
        String targetAttributeValue = textTargetAttributeValue.getText();
        boolean secure = checkBoxSecure.isSelected();

        if (null == ip) {  // Do not trust my parameters! I will check to make sure IP is not null... if it is then inform user
          // Unlike the other handlers, which print to standard output on this check, Write reports
          // it in the message log.
          textMessages.setText(textMessages.getText() + "IP Address CANNOT be null!\n");
          return;
        }

        try {
          JNDIStore us = new JNDIStore("UserStorePseudoDN", "User Store", adminDN, adminPassword, getDirectoryType());
          us.addUserStoreReplica(newReplica(us, ip, port, secure));

          us.modifyAttribute(targetObjectDN, targetAttribute, targetAttributeValue, null);

          textMessages.setText(textMessages.getText() + "[*** Write Success ***]\n");
        } catch (Throwable tt) {
          tt.printStackTrace();
          textMessages.setText(textMessages.getText() + "Throwable: " + tt.toString() + "\n");
        }

      }
    });

    // Search: runs an admin search from the given base with the selected scope and filter, and
    // lists the names of the matching entries.
    jButtonSearch.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        String ip = textLdapIp.getText();
        String port = textLdapPort.getText();
        String adminDN = textAdminDN.getText();
        String adminPassword = textAdminPassword.getText();
        String searchBase = textSearchBase.getText();
        String searchFilter = textSearchFilter.getText();
        boolean secure = checkBoxSecure.isSelected();
        // Normalizes a null base to an empty string before it is placed in the log header and
        // passed to the search.
        if (null == searchBase) {
          searchBase = "";
        }
        textTargetAttributeValue.setText("<no value>");

        if (null == ip) {
          System.out.println("IP Address CANNOT be null");
          return;
        }

        try {
          JNDIStore us = new JNDIStore("UserStorePseudoDN", "User Store", adminDN, adminPassword, getDirectoryType());
          us.addUserStoreReplica(newReplica(us, ip, port, secure));

          // Search from the base with the selected scope and list the names found
          SearchControls sc = new SearchControls();
          // The scope comes from the radio buttons through getScope; the other SearchControls
          // settings keep their defaults.
          sc.setSearchScope(getScope());

          // Each element of the returned iterator is cast to SearchResult below; any other element
          // type throws ClassCastException.
          Iterator iter = us.doAdminSearch(searchBase, searchFilter, sc, null);

          String searchResult = "[*** Search Start: base: " + searchBase + ", filter:" + searchFilter + " ***]\n";
          // This inner try keeps the names already collected when iteration fails partway: the
          // exception is appended, and the "Search End (Success)" line still follows.
          try {
            while (iter.hasNext()) {
              SearchResult sr = (SearchResult) iter.next();
              String name = sr.getName();
              searchResult += name + "\n";
            }
          } catch (Exception e2) {
            searchResult += "Exception: " + e2.toString() + "\n";
          }

          textMessages.setText(textMessages.getText() + searchResult + "[*** Search End (Success) ***]\n");
        } catch (Throwable tt) {
          tt.printStackTrace();
          textMessages.setText(textMessages.getText() + "Throwable: " + tt.toString() + "\n");
        }
      }
    });

    // Get Children: lists the names of the entries directly under the target DN, between start and
    // end markers.
    jButtonGetChildren.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        String ip = textLdapIp.getText();
        String port = textLdapPort.getText();
        String adminDN = textAdminDN.getText();
        String adminPassword = textAdminPassword.getText();
        String targetObjectDN = textTargetObjectDN.getText();
        boolean secure = checkBoxSecure.isSelected();
        // Snapshot of the log; the markers and results are added to this copy, and the whole area
        // is replaced once at the end.
        String src = textMessages.getText();

        src += "[*** Start Enumerate Children ***]\n";
        // Returning here skips the final setText, so the start marker built above never reaches
        // the log.
        if (null == ip) {
          System.out.println("IP Address CANNOT be null");
          return;
        }

        try {
          JNDIStore us = new JNDIStore("UserStorePseudoDN", "User Store", adminDN, adminPassword, getDirectoryType());
          us.addUserStoreReplica(newReplica(us, ip, port, secure));

          // Get the children of the specified container and print
          Collection children = us.getChildren(targetObjectDN, Collections.emptyList(), null, null);
          if (!children.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Iterator i = children.iterator(); i.hasNext();) {
              // Each child is cast to SimpleWritableDataSource; only getName is read from it.
              SimpleWritableDataSource ds = (SimpleWritableDataSource) i.next();
              sb.append(ds.getName()).append('\n');
            }
            src += sb.toString();
          }
        } catch (Throwable tt) {
          tt.printStackTrace();
          src += "Throwable: " + tt.toString() + "\n";
        }

        src += "[*** End Enumerate Children ***]\n";

        // The extra newline leaves a blank line after each block of children.
        textMessages.setText(src + "\n");
      }
    });

    // Get Attributes: fetches every attribute of the target object and prints each one with its
    // ID, its size and every value.
    jButtonGetAttributes.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        String ip = textLdapIp.getText();
        String port = textLdapPort.getText();
        String adminDN = textAdminDN.getText();
        String adminPassword = textAdminPassword.getText();
        String targetObjectDN = textTargetObjectDN.getText();
        boolean secure = checkBoxSecure.isSelected();
        String src = textMessages.getText();

        src += "[*** Start Enumerate Attributes ***]\n";
        if (null == ip) {
          System.out.println("IP Address CANNOT be null");
          return;
        }

        try {
          JNDIStore us = new JNDIStore("UserStorePseudoDN", "User Store", adminDN, adminPassword, getDirectoryType());
          us.addUserStoreReplica(newReplica(us, ip, port, secure));

          // Fetch ALL the attributes of the target object and print them
          SimpleWritableDataSource ds = new SimpleWritableDataSource(targetObjectDN);
          // "*" is the LDAP request for all user attributes; ds collects them as in Read.
          us.getObject(targetObjectDN, Collections.singletonList("*"), ds, null);

          Attributes attrs = ds.getAttributes();
          if (null != attrs) {
            NamingEnumeration ne = attrs.getAll();
            while (ne.hasMore()) {
              Attribute attr = (Attribute) ne.nextElement();
              src += "Attribute: " + attr.getID() + ", size=" + attr.size() + "\n";

              for (int i=0; i<attr.size(); i++) {
                boolean handledAttr = false;

                // The store's GUID attribute name is looked up for every value. A matching
                // attribute is shown in both hex forms, and handledAttr then skips the generic
                // formatting below.
                String guidAttrName = us.getGUIDAttributeName();
                if ((null != guidAttrName) && (guidAttrName.equals(attr.getID()))) {
                  Object obj = attr.get(i);
                  if (obj instanceof String) {
                    String str = (String) obj;
                    // A String GUID value is converted with String.getBytes, which uses the
                    // platform default charset, before it is shown as hex.
                    LdapGUID guid = new LdapGUID(str.getBytes());
                    String asHexString = guid.getAsHexString();
                    String asEscapedHexString = guid.getAsEscapedHexString();
                    src += "As Hex String: " + asHexString + ", As Escaped Hex String: " + asEscapedHexString + "\n";
                  } else if (obj instanceof byte[]) {
                    LdapGUID guid = new LdapGUID((byte[]) obj);
                    String asHexString = guid.getAsHexString();
                    String asEscapedHexString = guid.getAsEscapedHexString();
                    src += "As Hex String: " + asHexString + ", As Escaped Hex String: " + asEscapedHexString + "\n";
                  } else {
                    src += "Attr Value Class: " + obj.getClass().getName() + "\n";
                    src += "Attr Value: " + obj + "\n";
                  }
                  handledAttr = true;
                }

                // Generic formatting: Strings are printed bare, String arrays one element per line
                // numbered from 0, byte arrays are decoded as UTF-8 text, and any other value type
                // prints its class and toString.
                if (!handledAttr) {
                  Object obj = attr.get(i);
                  if (obj instanceof String) {
                    String str = (String) obj;
                    src += str + "\n";
                  } else if (obj instanceof String[]) {
                    String[] szarray = (String[]) obj;
                    src += "Attr Value Class: Array of Strings\n";
                    for (int j=0; j<szarray.length; j++) {
                      src += "Attr #" + j + ", Value: " + szarray[j] + "\n";
                    }
                  } else if (obj instanceof byte[]) {
                    byte[] b = (byte[]) obj;
                    src += "Attr Value Class: Byte Array\n";
                    src += "Attr Value: " + StringUtil.toUTF8String(b) + "\n";
                  } else {
                    src += "Attr Value Class: " + obj.getClass().getName() + "\n";
                    src += "Attr Value: " + obj + "\n";
                  }
                }
              }
            }
          }
        } catch (Throwable tt) {
          tt.printStackTrace();
          src += "Throwable: " + tt.toString() + "\n";
        }

        src += "[*** End Enumerate Attributes ***]\n";

        textMessages.setText(src + "\n");
      }
    });

    // Get Schema: fetches the schema descriptor for the target DN and appends its text form
    // between markers.
    jButtonGetSchema.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        String ip = textLdapIp.getText();
        String port = textLdapPort.getText();
        String adminDN = textAdminDN.getText();
        String adminPassword = textAdminPassword.getText();
        String targetObjectDN = textTargetObjectDN.getText();
        boolean secure = checkBoxSecure.isSelected();
        String src = textMessages.getText();

        src += "[*** Start Schema ***]\n";
        if (null == ip) {
          System.out.println("IP Address CANNOT be null");
          return;
        }

        try {
          JNDIStore us = new JNDIStore("UserStorePseudoDN", "User Store", adminDN, adminPassword, getDirectoryType());
          us.addUserStoreReplica(newReplica(us, ip, port, secure));

          SchemaDescriptor sd = us.getSchema(targetObjectDN);
          // A null descriptor would throw here and be logged by the catch as a Throwable line.
          src += sd.toString(0);
        } catch (Throwable tt) {
          tt.printStackTrace();
          src += "Throwable: " + tt.toString() + "\n";
        }

        src += "[*** End Schema ***]\n";

        textMessages.setText(src + "\n");
      }
    });

    // Reset Messages: the only handler that clears the log instead of appending to it.
    jButtonResetMessages.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Clears only the log; field values and the value area are kept.
        textMessages.setText("");
      }
    });
  }

  /**
   * Maps the directory-type radio group to a DirType, starting from EDIR. Active Directory is
   * checked first, then iPlanet; any other selection keeps EDIR.
   */
  public DirType getDirectoryType() {
    DirType dirType = DirType.EDIR;
    if (adButton.isSelected()) {
      dirType = DirType.ACTIVE_DIRECTORY;
    } else if (iPlanetButton.isSelected()) {
      dirType = DirType.IPLANET;
    }
    
    return dirType;
  }

  /**
   * Maps the scope radio group to a SearchControls constant, starting from SUBTREE_SCOPE. One
   * Level is checked first, then Object; with SubTree selected the default is kept.
   */
  public int getScope() {
    int scope = SearchControls.SUBTREE_SCOPE;
    if (scopeOneLevelButton.isSelected()) {
      scope = SearchControls.ONELEVEL_SCOPE;
    } else if (scopeObjectButton.isSelected()) {
      scope = SearchControls.OBJECT_SCOPE;
    }

    return scope;
  }
  
  //Overridden so we can exit when window is closed
  protected void processWindowEvent(WindowEvent e) {
    // The superclass runs first so normal window-event dispatch happens before the process exits.
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      // Closing this window terminates the whole JVM, so it has to be the application's main
      // window.
      System.exit(0);
    }

  }

}
