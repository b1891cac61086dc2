/*
 * Keeps one Azure CLI login session for each pair of profile and customer and counts the callers
 * using it. getInstance returns the shared wrapper for a key. activate logs in with the service
 * principal only for the first client and just counts later ones, and deactivate counts down and
 * logs out when the last client leaves. Both fetch credentials through AuthUtil and run az through
 * runCommand. runCommand starts the process, drains its output and error streams on two threads,
 * then waits for the exit code.
 */
package com.mivivik.cloud.service;

import com.mivivik.cloud.config.StaticAppContextAccessor;
import com.mivivik.cloud.config.UserMessages;
import com.mivivik.cloud.util.AuthUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

public class AzureCliWrapper {
    
    private static final Logger log = LoggerFactory.getLogger(AzureCliWrapper.class);
    /**
     * Fixed once at class load from os.name; runCommand uses it to choose between cmd.exe and sh
     * or a direct argument list.
     */
    private static final boolean WINDOWS_OS = System.getProperty("os.name").toLowerCase().startsWith("windows");
    
    /**
     * Keys have the form "profileId-customerId", so profile 3 with customer 17 gives "3-17".
     * customerName is not in the key, so the name from the first call for a key is the one kept.
     */
    private static final Map<String,AzureCliWrapper> instances = new HashMap<>();
    
    private int profileId;
    private int customerId;
    private String customerName;
    /**
     * Callers that activated and have not yet deactivated. activate sets it to 1 after a
     * successful login, and deactivate runs the logout when it drops to 0.
     */
    private int nclients;
    
    /**
     * Synchronized on the class, so two threads asking for the same key cannot create two
     * wrappers.
     */
    public static synchronized AzureCliWrapper getInstance(int profileId, int customerId, String customerName) {
        AzureCliWrapper azcli = instances.get(String.format("%d-%d", profileId, customerId));
        if (azcli == null) {
            azcli = new AzureCliWrapper(profileId, customerId, customerName);
            instances.put(String.format("%d-%d", profileId, customerId), azcli);
        }
        return azcli;
    }
    
    private AzureCliWrapper(int profileId, int customerId, String customerName) {
        this.profileId = profileId;
        this.customerId = customerId;
        this.customerName = customerName;
        nclients = 0;
    }
    
    
    public synchronized void activate() throws CloudServiceException {
        // A session is already logged in, so another client is only counted, with no CLI call.
        if (nclients > 0) {
            nclients++;
            log.info("CLI session activated. Number of clients: {}", nclients);
            return;
        }
     
        HashMap<AuthUtil.AuthKeys,String> map = new HashMap<>();
        AuthUtil authUtil = StaticAppContextAccessor.getBean(AuthUtil.class);
        
        boolean ok = authUtil.getAzureCredential(profileId, customerId, customerName, map);
        // Missing credentials fail with 503 as the code, and nclients stays at 0.
        if (!ok) throw new CloudServiceException(UserMessages.AZURE_CRED_NOT_FOUND + profileId, HttpStatus.SERVICE_UNAVAILABLE.value());
        
        try {
            // An argument list, so no shell reads the secret; one that could not be decrypted
            // (null) goes as "null", which az refuses
            Map<String,Object> result = runCommand("az", "login", "--service-principal", "-u",
                    map.get(AuthUtil.AuthKeys.CLIENT_ID), "-p",
                    String.valueOf(map.get(AuthUtil.AuthKeys.CLIENT_SECRET)), "-t",
                    map.get(AuthUtil.AuthKeys.TENANT_ID));
            // A non-zero exit from az becomes an exception carrying its stderr text and exit code.
            // nclients is left at 0, so the next activate tries the login again.
            if ((int) result.get("exitcode") != 0) {
                throw new CloudServiceException((String) result.get("errstream"), (int) result.get("exitcode"));
            }
            nclients = 1;
            log.info("CLI session activated. Number of clients: {}", nclients);
            log.debug("Activated CLI session. Banner message: {}", result.get("outstream"));
        }
        catch (IOException ioe) {
            log.error("CLI session activate failed. {}", ioe.getMessage());
            throw new CloudServiceException(ioe.getMessage(), -1);
        }
    }
    
    
    public synchronized void deactivate() throws CloudServiceException {
        // Extra deactivate calls when no client is counted are ignored, which keeps the count from
        // going negative.
        if (nclients == 0) {
            log.info("CLI session already de-activated. Number of clients: {}", nclients);
            return;
        }
        nclients--;
        // Only the last remaining client gets past here to the logout.
        if (nclients > 0) {
            log.info("CLI session deactivate. Number of clients: {}", nclients);
            return;
        }
        
        HashMap<AuthUtil.AuthKeys,String> map = new HashMap<>();
        AuthUtil authUtil = StaticAppContextAccessor.getBean(AuthUtil.class);
        
        boolean ok = authUtil.getAzureCredential(profileId, customerId, customerName, map);
        if (!ok) throw new CloudServiceException(UserMessages.AZURE_CRED_NOT_FOUND + profileId, -1);
        
        try {
            // Passed as one string, so runCommand hands it to sh -c or cmd.exe /c, which parses
            // it.
            Map<String,Object> result = runCommand(String.format("az logout --username %s", map.get(AuthUtil.AuthKeys.CLIENT_ID)));
            if ((int) result.get("exitcode") != 0) {
                throw new CloudServiceException((String) result.get("errstream"), (int) result.get("exitcode"));
            }
            log.info("CLI session de-activated. Number of clients: {}", nclients);
        }
        catch (IOException ioe) {
            log.error("CLI session deactivate failed. {}", ioe.getMessage());
            throw new CloudServiceException(ioe.getMessage(), -1);
        }
    }
    
    
    /**
     * A single string is handed to the shell, which parses it; several strings on Windows are
     * joined for cmd.exe, and elsewhere run as an argument list that no shell parses. The result
     * map holds "exitcode" (Integer), "outstream" and "errstream" (String).
     */
    public Map<String,Object> runCommand(String... command) throws IOException {
        ProcessBuilder procBuilder = new ProcessBuilder();
        Map<String,Object> result = new HashMap<>();
        Process proc;
        
        if (WINDOWS_OS) {
            proc = procBuilder.command("cmd.exe", "/c", String.join(" ", command)).start();
        } else {
            // For example, runCommand("az logout --username x") runs sh -c with that text, while
            // runCommand("az", "login", ...) starts az directly with each element as one argument.
            proc = command.length == 1 ? procBuilder.command("sh", "-c", command[0]).start() : procBuilder.command(command).start();
        }
        
        // Both streams are drained before waitFor. Otherwise a process that writes more than the
        // pipe buffer holds would block, and waitFor would never return.
        ProcStreamHandler psh = new ProcStreamHandler(proc);
        psh.collect();
        
        int exitcode;
        // An interrupt while waiting is logged and reported as exit code -1 instead of being
        // thrown.
        try {exitcode = proc.waitFor();} catch (InterruptedException ie) {log.error(ie.getMessage()); exitcode = -1;}
        result.put("exitcode", exitcode);
        result.put("outstream", psh.getOstreamContents());
        result.put("errstream", psh.getEstreamContents());
        return result;
    }
    
    
    /**
     * Reads a process's stdout and stderr at the same time, so neither pipe fills while the other
     * is being read. collect must run before the getters, which return null until it has.
     */
    private class ProcStreamHandler {

        /**
         * One limit for both reader threads together. When it runs out the pool is interrupted,
         * and whatever was read by then is kept.
         */
        private static final int THREAD_TERMINATION_WAIT_SECS = 120;
        
        private InputStream  ostream;
        private InputStream  estream;
        private String outstr;
        private String errstr;
        
        private class InputStreamHandler implements Runnable {
            private static final int READ_BUFFER_SIZE = 8192;
            private InputStream input;
            private ByteArrayOutputStream output;
            
            public InputStreamHandler(InputStream is) {
                this.input = is;
                this.output = new ByteArrayOutputStream();
            }
            
            @Override
            public void run() {
                try {
                    byte buffer[] = new byte[READ_BUFFER_SIZE];
                    int nbytes;
                    // Runs until end of stream, which comes when the process closes that output.
                    while ((nbytes = input.read(buffer)) != -1) {
                        output.write(buffer,0,nbytes);
                    }
                }
                catch (IOException e) {
                    // A read error ends this reader, but the bytes collected before it are still
                    // returned.
                    log.error(e.getMessage());
                    e.printStackTrace();
                }
            }
            
            public String getStreamContents() {
                try {
                    // Decoded as UTF-8. That charset is always supported, so the catch only gives
                    // an empty string in theory.
                    return output.toString(StandardCharsets.UTF_8.name());
                } catch (UnsupportedEncodingException uee) {
                    log.error(uee.getMessage());
                    return "";
                }
            }
        }
        
        public ProcStreamHandler(Process p) {
            this.ostream = p.getInputStream();
            this.estream = p.getErrorStream();
        }
        
        public void collect() throws IOException {
            ExecutorService threadpool = Executors.newFixedThreadPool(2);
            InputStreamHandler osh = new InputStreamHandler(this.ostream);
            InputStreamHandler esh = new InputStreamHandler(this.estream);
            threadpool.submit(osh);
            threadpool.submit(esh);
            // shutdown accepts no new tasks but lets the two submitted readers run to the end,
            // which awaitTermination then waits for.
            threadpool.shutdown();
            try {
                if (!threadpool.awaitTermination(THREAD_TERMINATION_WAIT_SECS, TimeUnit.SECONDS)) {
                    threadpool.shutdownNow();
                }
            }
            catch(InterruptedException ie) {
                threadpool.shutdownNow();
                // Restores the interrupt flag, so the caller's waitFor throws at once and
                // runCommand reports exit code -1.
                Thread.currentThread().interrupt();
            }
            
            // Read only after the pool has ended. If the timeout cut a reader short, this text is
            // partial.
            this.outstr = osh.getStreamContents();
            this.errstr = esh.getStreamContents();
        }
        
        public String getEstreamContents() {
            return this.errstr;
        }
        
        public String getOstreamContents() {
            return this.outstr;
        }
    }

}
