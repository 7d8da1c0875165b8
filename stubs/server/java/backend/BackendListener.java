/*
 * Backend stand-in: a JUnit RunListener (registered in pom.xml's surefire <properties>) that starts
 * the stand-in (BackendServer) before the tests and stops it after, so that `mvn test` brings the
 * app's backend up by itself. It replaces nothing of the app's.
 */
package backend;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

public class BackendListener extends RunListener {

	@Override
	public void testRunStarted(Description description) throws Exception {
		BackendServer.start();
	}

	@Override
	public void testRunFinished(Result result) {
		BackendServer.stop();
	}
}
