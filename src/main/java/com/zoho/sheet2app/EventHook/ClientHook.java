/*
 * Servlet that turns a request into a long-lived SSE stream and keeps open streams in two static
 * registries shared by all requests and threads. The store maps an event id to one connection for
 * direct pushes; subscribersList maps a topic to a queue of subscribers for broadcasts. The
 * "connection-type" parameter decides which ClientEvent is created (each calls request.startAsync)
 * and where it is registered. Other code then writes to open streams through sendNotification,
 * publishTopics or publishTopicToWorkspace, and a closing client calls removeEvent with its own
 * key.
 */
package com.zoho.sheet2app.EventHook;

import com.adventnet.iam.IAMUtil;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns = {"/ClientHook"}, asyncSupported = true)
public final class ClientHook extends HttpServlet {

    //TO handle the static Data Structure
    private static final long serialVersionUID = -5209375457654720210L;
    
    // Event id to open connection. Entries are added only at the end of handler and removed only
    // through removeEvent.
    private static ConcurrentHashMap<String, ClientEvent> store      = new ConcurrentHashMap();
    // Topic to its subscribers. Entries are added only by SUBSCRIBE and removed only by
    // UNSUBSCRIBE; subscribers are never placed in store.
    private static ConcurrentHashMap<String, ConcurrentLinkedQueue<ClientEvent>> subscribersList   = new ConcurrentHashMap<String,ConcurrentLinkedQueue<ClientEvent>>();
    private static final Logger                           LOGGER     = Logger.getLogger(ClientHook.class.getName()); 
    // Values of the "connection-type" request parameter; each selects a case in handler.
    private static final int                              RECORD_PUSH = 1;
    private static final int                              SUBSCRIBE = 3;
    private static final int                              UNSUBSCRIBE = 4;
    private static final int                              UPLOAD_STATUS = 5;
    private static final int                              IS_FILE_UPLOAD_COMPLETE = 6;
     private static final int                              OLD_RECORD_PUSH = 7;
    
    public static final String                            RECORD_STATUS_TOPIC = "record_status_topic";
    public static final String                            APP_PARSER_STATUS_TOPIC = "application_parsing_topic";
    public static final String                            UPLOAD_SUCCESS = "upload_success";
    
    
    
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
    {
        handler(request,response);
        
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response)
    {
       handler(request,response);
    }
    
    // The event-stream content type, keep-alive, no-cache and the X-Accel-Buffering header are set
    // before the async context starts, so that proxies pass each write through instead of holding
    // it back.
    private void handler(HttpServletRequest request, HttpServletResponse response){
      
       response.setContentType("text/event-stream");
       request.setAttribute("org.apache.catalina.ASYNC_SUPPORTED", true);
       response.setHeader("Connection", "Keep-Alive");
       response.setHeader("Cache-Control", "no-cache");
       response.setHeader("X-Accel-Buffering","no");
       response.setCharacterEncoding("UTF-8");
       
       String key = request.getParameter("key");
       // A missing or non-numeric connection-type throws NumberFormatException here, before any
       // stream is opened.
       int    type = Integer.parseInt(request.getParameter("connection-type"));
       
       // A request with no key fails with NullPointerException.
       Objects.requireNonNull(key); 
       Objects.requireNonNull(type); 
        
       String eventID=key;
       ClientEvent event =null;
       
       
       LOGGER.log(Level.INFO, "KEY newly added {0}", new Object[]{key});
       LOGGER.log(Level.INFO, "SHEETAPP:Client Hook Number of SSE active connection {0}", new Object[]{store.size()});
      
       
       switch(type)
       {
           case RECORD_PUSH:
           {
                 event = RecordPushEvent.getEventInstance(eventID,request, response); 
                break;
           }
            case OLD_RECORD_PUSH:
           {
                 // The store key becomes the current user's ZUID, a colon, and the client key,
                 // e.g. "12345:abc". Anyone pushing to this stream must build the same composed
                 // key.
                 eventID = IAMUtil.getCurrentUser().getZUID()+":"+eventID;
                 event = RecordPushEvent.getEventInstance(eventID,request, response); 
                break;
           }
           
           // Subscribers are reached only through their topic. The id given to the subscriber is
           // the request key, which UNSUBSCRIBE and publishTopicToWorkspace later match against.
           // The case returns before the store.put below.
           case SUBSCRIBE :
           {
               String topic = request.getParameter("topic");
               LOGGER.log(Level.INFO, "SHEETAPP::SUBSCRIBE TO A TOPIC {0}", topic);
               ConcurrentLinkedQueue<ClientEvent> queue;
               queue = subscribersList.get(topic);
               if(queue==null)
               queue = new ConcurrentLinkedQueue<ClientEvent>();
               
               queue.add(SheetAppSubscriber.getEventInstance(eventID,request, response,key));
               subscribersList.put(topic, queue);
               
               LOGGER.log(Level.INFO, "SHEETAPP::QUEUE Length {0}", new Object[]{queue.size()});
                event = null;
                return;
              
           }
           
           // Drops every subscriber in the topic's queue whose id equals key; the stream itself is
           // not completed here. The cast holds because only SUBSCRIBE adds to these queues, and
           // it always adds SheetAppSubscriber instances.
           case UNSUBSCRIBE:
           {
                String topic = request.getParameter("topic");
                ConcurrentLinkedQueue<ClientEvent> queue;
                queue = subscribersList.get(topic);
                if(queue!=null)
                queue.forEach((client) -> {
                SheetAppSubscriber s2as = (SheetAppSubscriber)client;
                if(s2as.getID().equals(key))
                      queue.remove(client);
                });
                return;
           }
           
           // Uses a subscriber, with its timeout and shorter retry, but registers it in store
           // under eventID so that it is pushed to by key, not by topic.
           case UPLOAD_STATUS:
           {
                 event = SheetAppSubscriber.getEventInstance(eventID,request, response,eventID); 
                 break;
                         
           }
           case IS_FILE_UPLOAD_COMPLETE:
           {
               event = RecordPushEvent.getEventInstance(eventID,request, response);
               break;
           }
           // An unknown type opens no async context, so the response ends when the request
           // returns.
           default:
               LOGGER.log(Level.SEVERE, "SHEET2APP::Invalid Connection-type received connection-type={0}", type);
       }
       
       
       // put replaces any connection already stored under the same id; the old one is then no
       // longer reachable by key.
       if(event != null){
       LOGGER.log(Level.INFO, "SHEET2APP:Async Context key={0} event={1}", new Object[]{type,event});
       store.put(eventID, event);  
       }
       
    }
   
    
  // Returns true only if a connection was stored under key; closeClient calls this after
  // completing its context.
  public static boolean removeEvent(String key){
 
    return store.remove(key) != null;
    
  }
  
  public static ClientEvent getClientEvent(String key){
      return store.get(key);
  }
  
  // Sends the message to every subscriber of the topic, whatever its id. Iteration over the
  // concurrent queue tolerates adds and removes happening at the same time.
  public static void publishTopics(String topic,String message)
  {
      
       ConcurrentLinkedQueue<ClientEvent> queue;
       queue = subscribersList.get(topic);
       LOGGER.log(Level.INFO, "SHEETAPP::Publishing a Topic {0} message {1}", new Object[]{topic,message}); 
       if(queue!=null)
       {
          queue.forEach((client) -> {
                LOGGER.log(Level.INFO, "Publish={0} topic client={1}", new Object[]{topic,client});
                client.sendNotification(message);
           });
       
       }
       else
       {
           LOGGER.log(Level.INFO, "SHEETAPP::No Subscribers for {0} topic ", topic); 
       }
       
      
  }
  
  // Same as publishTopics, but only subscribers whose id equals key receive the message. The key
  // must be non-null, since equals is called on it.
  public static void publishTopicToWorkspace(String topic,String message,String key)
  {
      
       ConcurrentLinkedQueue<ClientEvent> queue;
       queue = subscribersList.get(topic);
       LOGGER.log(Level.INFO, "SHEETAPP::Publishing a Topic {0} message {1}", new Object[]{topic,message}); 
       if(queue!=null)
       {
          queue.forEach((client) -> {
                SheetAppSubscriber event  = (SheetAppSubscriber) client;
                if(key.equals(event.getID()))
                {
                LOGGER.log(Level.INFO, "Publish={0} topic client={1} key={2}", new Object[]{topic,client,key});
                client.sendNotification(message);
                }
           });
       
       }
       else
       {
           LOGGER.log(Level.INFO, "SHEETAPP::No Subscribers for {0} topic ", topic); 
       }
       
      
  }
  
  
  public static void printStore(){
      LOGGER.log(Level.INFO, "PRINTINF Store {0}", new Object[]{store});
  }
  
  // A key with no stored connection is silently ignored. Any exception thrown while writing is
  // logged instead of reaching the caller.
  public static void sendNotification(String key,String msg)
  {
        LOGGER.log(Level.INFO, "SHEET2APP::Sending Message to ServerSend Events key={0} message={1}", new Object[]{key,msg});
        try
        {
            ClientEvent cevent = store.getOrDefault(key, null);
            if(cevent!=null) 
            cevent.sendNotification(msg);
        }
        catch(Exception exception)
        {
           LOGGER.log(Level.SEVERE, "SHEET2APP::No Async Context for the given key ={0}", key);
        }
  }
   
}
