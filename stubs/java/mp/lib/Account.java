// Stand-in for the Fortumo payment SDK's account record.
package mp.lib;

public class Account {
}
