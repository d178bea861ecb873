// Stands for the backend host: starts the replacement server alone (run from the repo root, as root for
// ports 80 and 443) and keeps it running.
package stubserver;

public final class Main {
	public static void main(String[] args) throws InterruptedException {
		StubServer.start();
		System.out.println("stub server on 127.0.0.1:80 and :443, data from " + StubServer.DIR.toAbsolutePath());
		Thread.currentThread().join();
	}
}
