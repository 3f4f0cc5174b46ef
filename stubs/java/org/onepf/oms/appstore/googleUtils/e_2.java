// Stand-in for an R8-renamed OpenIAB type: what a purchase is to the app's store code (Purchase is one).
package org.onepf.oms.appstore.googleUtils;

public interface e_2 {
}
