package com.novell.nds.dirxml.driver.delimitedtext.imagefile;

import java.io.File;
import java.io.FileFilter;

import javax.imageio.ImageIO;

/**
 * Accepts the plain files of the source directory whose suffix names an image format that ImageIO
 * can read, so the input files (.tmp) and renamed images (name.renameto) are left out.
 */
public class ImageFileFilter implements FileFilter {

  public boolean accept(File file) {
    if (!file.isFile())
      return false;
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    if (dot < 0)
      return false;
    String suffix = name.substring(dot + 1);
    String[] suffixes = ImageIO.getReaderFileSuffixes();
    for (int i = 0; i < suffixes.length; i++) {
      if (suffixes[i].equalsIgnoreCase(suffix))
        return true;
    }
    return false;
  }
}
