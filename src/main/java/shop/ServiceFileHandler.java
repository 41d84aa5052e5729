/*
 * Serves files to the browser through an RWT service handler and runs JavaScript on the client.
 * registerUrl stores a file path under a random stamp in a shared static map and returns a handler
 * URL carrying that stamp. service later turns the request parameter into a file, through that map
 * or through the per-instance alias table, and streams the whole file back with a download header.
 * Registered stamps are not removed after use, so a URL stays valid until the map is cleared.
 */
package shop;

import app.AppBootstrap;
import app.AppLogger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.client.service.JavaScriptExecutor;
import org.eclipse.rap.rwt.service.ServiceHandler;

public class ServiceFileHandler implements ServiceHandler {
 
 private static final ConcurrentHashMap <Long,String>pendingRequests;
 private static final SecureRandom stampSource = new SecureRandom();
 private final LinkedHashMap <String,String>aliases= new LinkedHashMap<>();
 
 /**
  * Instance fields are set only after the class's static blocks have built strings, so indexing it
  * here is valid.
  */
 private final String servicePath = strings[9];

 @Override public void service(final HttpServletRequest request, final HttpServletResponse response
 ) throws IOException {
  Counter[] counters = Counter.getCounters();
  String url = request.getParameter(strings[11]);
  File file = null;
  if(request.getParameter(strings[15]).equalsIgnoreCase(strings[6]))
  {
   // The parameter is parsed as the stamp that registerUrl handed out; an unknown stamp ends the
   // request with nothing written.
   String path = pendingRequests.get(Long.parseLong(url));
   if(path==null) return;
   file = new File(strings[0]+AppBootstrap.userHome+strings[5]+AppBootstrap.userHome+path);
  }
  // falls back to the alias table when no counters are registered
  if(file==null || counters==null)
  {
   // This lookup also replaces a file already resolved from a stamp whenever counters is null.
   if(!aliases.containsKey(url)) return;
   String path = AppBootstrap.userHome+aliases.get(url);
   file= new File(strings[1]+path);
  }
  
  if(!file.exists())
  {
   AppLogger.LOGGER_MAIN.write(Level.WARNING,strings[14]);return;
  }
  // The whole file is read into memory so the exact byte count can be sent as the content length
  // before the body.
  byte[] data=Files.readAllBytes(Paths.get(file.getPath()));
  response.setContentType(strings[4]);
  response.setContentLength(data.length);
  response.setHeader(strings[12],strings[13]+file.getName()+"");
  response.getOutputStream().write(data);
 }
 

 
 public static String registerUrl(String path)
 {
  // Once more than 200 stamps are held, the next registration drops all of them and invalidates
  // every URL issued so far.
  if(pendingRequests.size()>200) pendingRequests.clear();
  Long stamp;
  do
  {
   // Masking clears the sign bit so stamps are never negative; for example, -1 becomes
   // 9223372036854775807. The loop retries until the stamp is unused.
   stamp = stampSource.nextLong() & Long.MAX_VALUE;
  }
  while(pendingRequests.containsKey(stamp));
  pendingRequests.put(stamp, path);
  return RWT.getServiceManager().getServiceHandlerUrl(strings[8])+strings[2]+stamp+strings[10];
 }
 public static void executeScript(String code)
 {
 String script = strings[7]+code+strings[3];
 RWT.getClient().getService(JavaScriptExecutor.class).execute(script);
 }

 // decodes the string table from two length-prefixed blobs
 private static final String[] strings;
 /**
  * Builds strings by reading fixed-length chunks and XOR-ing each char with key ^ mask(index % 7).
  * The char after each chunk gives the next chunk's length. When the first source runs out, it
  * switches once to a second source with its own starting length and key, then stops.
  */
 static
 {
  String[] decoded = new String[16];
  int count = 0;
  String blob = "";
  int blobLength = blob.length();
  int chunkLength = 3;
  int key = 41;
  boolean lastBlob = false;
  int pos = -1;
  while(true)
  {
   pos++;
   char[] chars = blob.substring(pos, pos+chunkLength).toCharArray();
   int index = 0;
   do
   {
    chars[index] = (char)(chars[index] ^ (key ^ mask(index % 7)));
    index++;
   }
   while(index < chars.length);
   decoded[count++] = new String(chars).intern();
   pos += chunkLength;
   if(pos < blobLength)
   {
    chunkLength = blob.charAt(pos);
    continue;
   }
   if(lastBlob) break;
   lastBlob = true;
   blob = "";
   blobLength = blob.length();
   chunkLength = 18;
   key = 109;
   pos = -1;
  }
  strings = decoded;
 }

 /**
  * Gives the per-position XOR value; callers pass index % 7, so the pattern repeats every seven
  * chars.
  */
 private static int mask(int slot)
 {
  switch(slot)
  {
   case 0: return 111;
   case 1: return 101;
   case 2: return 3;
   case 3: return 79;
   case 4: return 111;
   case 5: return 9;
   default: return 13;
  }
 }
 
    static{
     // This runs after the strings block; pendingRequests is first used only by calls at run time.
     pendingRequests = new ConcurrentHashMap<>();
    }
    
}
