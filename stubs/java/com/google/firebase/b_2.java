// Stand-in for Firebase's data-collection-default-change event, used only as an event type.
package com.google.firebase;

public class b_2 {
}
