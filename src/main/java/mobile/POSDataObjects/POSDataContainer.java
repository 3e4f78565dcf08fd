/*
 * A Vector that also carries an int dataVersion, set to zero.
 */
package mobile.POSDataObjects;

import java.util.Vector;

  public class POSDataContainer extends Vector
 {
     public int dataVersion ;
  
     public POSDataContainer()
     {
       dataVersion = 0;
     }
 }
