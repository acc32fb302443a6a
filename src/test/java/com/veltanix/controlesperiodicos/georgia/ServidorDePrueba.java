package com.veltanix.controlesperiodicos.georgia;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import static org.junit.Assert.*;

/**
 * Runs the stand-in web service (stubs/server) in its own process on a free port, with fresh data
 * for each test, and points the app at it with debug mode off.
 */
public class ServidorDePrueba extends ExternalResource {

    private static final File JAR = new File("stubs/server/target/ws-stand-in.jar");

    private final TemporaryFolder carpeta = new TemporaryFolder();
    private int puerto;
    private File subidas;
    private Process proceso;

    public String url() {
        return "http://127.0.0.1:" + puerto;
    }

    /** The folder where the server stores the photos it receives. */
    public File subidas() {
        return subidas;
    }

    @Override
    protected void before() throws Throwable {
        assertTrue("Falta " + JAR + ": compilarlo con `mvn -q -B -f stubs/server/pom.xml package`", JAR.isFile());
        try (ServerSocket socket = new ServerSocket(0)) {
            puerto = socket.getLocalPort();
        }
        carpeta.create();
        subidas = new File(carpeta.getRoot(), "subidas");
        iniciar();
        Pantallas.preferencia("modo_debug", false);
        Pantallas.preferencia("ws_url", url());
    }

    @Override
    protected void after() {
        detener();
        carpeta.delete();
    }

    /** A restart forgets the sessions, as the real server's would after it restarts. */
    public void reiniciar() throws Exception {
        detener();
        iniciar();
    }

    /** Stops the server; the app then finds nothing on its port. */
    public void detener() {
        proceso.destroy();
        try {
            proceso.waitFor();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private void iniciar() throws Exception {
        File log = new File(carpeta.getRoot(), "server.log");
        proceso = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-jar",
                JAR.getPath(), String.valueOf(puerto), "stubs/server/data.json", subidas.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
        long limite = System.currentTimeMillis() + 20000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", puerto)) {
                return;
            } catch (IOException e) {
                if (!proceso.isAlive() || System.currentTimeMillis() > limite)
                    fail("El stand-in no respondió en el puerto " + puerto + ":\n" + Files.readString(log.toPath()));
                Thread.sleep(50);
            }
        }
    }
}
