package app.call.event;

import app.packet.EventPacket;

/*
 * state type, command type and the handler for that pair
 */
public class EventTable {
	
	/**
	 * Each (stateType, cmdType) pair appears once; keep it that way when adding rows, or two
	 * handlers share one pair. No row uses state 7, and state 8 handles only 272.
	 */
	public static final EventPacket handlers[] = {
	//idle
		new EventPacket(0, 256, 							new IdleInviteHandler()),
		new EventPacket(0, 262, 							new IdleAppInviteHandler()),
		new EventPacket(0, 257, 							new IdleMonitorHandler()),
	//trying
		new EventPacket(1,     261, 						new TryingCancelHandler()),        			//trying cancel
		new EventPacket(1,     273,  	  					new TryingBusyHandler()),      				//trying ackbusy
		new EventPacket(1,     274, 		  	    		new TryingAckNoHandler()),      				//trying ackno
		new EventPacket(1,     272,         				new TryingAckOkHandler()),           		//trying ackok
		new EventPacket(1,     512, 						new TryingTimeOutHandler()),    					//trying timeout
	//ringing
		new EventPacket(2,     263, 						new RingRecordHandler()),      //ringing record
		new EventPacket(2,     261, 						new RingCancelHandler()),         	//ringing cancel
		new EventPacket(2,     258,                 		new RingHookHandler()),         //ringing hook
		new EventPacket(2,     274,              			new RingAckNoHandler()),        //ringing ackno
		new EventPacket(2,     272,              			new RingAckOkHandler()),        //ringing ackok
		new EventPacket(2,     273,            				new RingAckBusyHandler()),      //ringing ackbusy
		new EventPacket(2,     512, 			   			new RingTimeOutHandler()),      //ringing timeout
		new EventPacket(2,     288,                			new RingOpenVideoHandler()),    //ringing video start
		new EventPacket(2,     289,                 		new RingCloseVideoHandler()),   //ringing video stop
		new EventPacket(2,     290,                  		new RingOpenDoorHandler()),     //ringing open lock
		new EventPacket(2,     293,                 		new RingAliveHandler()),    //ringing call alive
		new EventPacket(2,     260,              	    	new RingReconnectHandler()),    //ringing reconnect
	//monitoring
		new EventPacket(3,   258,       					new MonitorHookHandler()),      //monitoring hook
		new EventPacket(3,   290, 			  				new MonitorOpenDoorHandler()),  		//monitoring lock
		new EventPacket(3,   261, 			    			new MonitorCancelHandler()),    	//monitoring cancel
		new EventPacket(3,   274,     	   					new MonitorAckNoHandler()),     		//monitoring ack no
		new EventPacket(3,   272,       					new MonitorAckOkHandler()),     		//monitoring ack ok
		new EventPacket(3,   273, 	   						new MonitorAckBusyHandler()),   		//monitoring ack busy
		new EventPacket(3,   512, 				    		new MonitorTimeOutHandler()),   //monitoring timeout
		new EventPacket(3,   259, 							new MonitorHookNotifyHandler()),//monitoring hook notify
		new EventPacket(3,   293,   	       				new MonitorAliveHandler()),    				//monitoring call alive
		new EventPacket(3,   260,              				new MonitorReconnectHandler()),     //monitoring reconnect
	//connecting
	    new EventPacket(4,  261, 							new ConnectingCancelHandler()), 	//connecting cancel
	    new EventPacket(4,  272, 							new ConnectingAckOkHandler()), 				//connecting ackok
	    new EventPacket(4,  274, 							new ConnectingAckNoHandler()), 				//connecting ackno
	    new EventPacket(4,  512, 			   				new ConnectingTimeoutHandler()), 			//connecting timeout
	    new EventPacket(4,  293,  							new ConnectingAliveHandler()), 				//connecting alive
	//streaming
	    new EventPacket(5, 261,                	    		new StreamRunningCancelHandler()),  
	    new EventPacket(5, 274,                 			new StreamRunningAckNoHandler()), 
	    new EventPacket(5, 272,              				new StreamRunningAckOkHandler()), 
	    new EventPacket(5, 273,            					new StreamRunningAckBusyHandler()), 
	    new EventPacket(5, 512,			   					new StreamRunningTimeOutHandler()),       
	    new EventPacket(5, 288,                				new StreamRunningOpenVideoHandler()), 
	    new EventPacket(5, 289,                 			new StreamRunningCloseVideoHandler()), 
	    new EventPacket(5, 290,                  			new StreamRunningOpenDoorHandler()), 
	    new EventPacket(5, 293,                 			new StreamRunningAliveHandler()), 
	    new EventPacket(5, 260,              	    		new StreamRunningReconnectHandler()), 
	//terminating
	    new EventPacket(6, 272, 							new TerminatingAckOkHandler()), 
	    new EventPacket(6, 261, 							new TerminatingCancelHandler()), 
	    new EventPacket(6, 512, 			    			new TerminatingTimeOutHandler()), 
	//end
	    new EventPacket(8, 272, 							new EndAckHandler()), 

	    };
		
}
