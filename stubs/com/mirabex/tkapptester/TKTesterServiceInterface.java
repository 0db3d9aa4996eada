// Stand-in for the tester app's service interface. The tester app is not here, so no service is
// ever bound and nothing of the interface is called.
package com.mirabex.tkapptester;

public interface TKTesterServiceInterface {
}
