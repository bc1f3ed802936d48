/*
 * Calls SOAP 1.2 web services over HTTP through Axis2 clients, in two styles: an RPC call that
 * maps argument objects to typed results, and a document call that builds the request element from
 * name/value pairs and returns the raw response element. Both set the endpoint, action and
 * envelope version, turn off chunking, send and block, then release the client in a finally block.
 * An AxisFault while creating or calling the client is printed and gives a null result.
 */
package com.calrefen.webservice;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.rpc.client.RPCServiceClient;

public class WebService {
	
	/**
	 * Each arg becomes a child of the method element in the namespace, and returnTypes tells Axis2
	 * how to read the returned parts, one result per type in the same order.
	 */
	public static Object[] invoke(String wsUrl, String wsAction, String method, String namespace, Object[] args, Class<?>[] returnTypes) {
		RPCServiceClient sc = null;
		try {
			sc = new RPCServiceClient();
		} catch (AxisFault e) {
			e.printStackTrace();
		}
		if (null != sc) {
			EndpointReference targetEPR = new EndpointReference(wsUrl);
			Options options = sc.getOptions();
			options.setTo(targetEPR);
			options.setAction(wsAction);
			options.setTransportInProtocol("http");
			options.setSoapVersionURI("http://www.w3.org/2003/05/soap-envelope");
			// Sends the request with a Content-Length header instead of chunked transfer encoding.
			options.setProperty("__CHUNKED__", "false");
			QName qname = new QName(namespace,method);
			try {
				return sc.invokeBlocking(qname, args, returnTypes);
			} catch (AxisFault e) {
				e.printStackTrace();
			} finally {
				cleanup(sc);
			}
		}
		return null;
	}
	
	public static OMElement invoke(String wsUrl, String wsAction, String method, String namespace,Map<String, ?> map) {
		
		OMFactory fac = OMAbstractFactory.getOMFactory();
		ServiceClient sc = null;
		try {
			sc = new ServiceClient();
		} catch (AxisFault e) {
			e.printStackTrace();
		}
		if(null != sc) {
			EndpointReference endpointReference = new EndpointReference(wsUrl);
			Options options = new Options();
			options.setAction(wsAction);
			// Waits two minutes (120000 ms); the RPC form keeps the client's default timeout.
			options.setTimeOutInMilliSeconds(120000);
			options.setTo(endpointReference);
			options.setTransportInProtocol("http");
			options.setSoapVersionURI("http://www.w3.org/2003/05/soap-envelope");
			options.setProperty("__CHUNKED__", "false");
			sc.setOptions(options);
			// An empty prefix makes this the default namespace, so the method and parameter
			// elements are written unprefixed.
			OMNamespace omNamespace = fac.createOMNamespace(namespace, "");
			OMElement response = null;
			OMElement data = fac.createOMElement(method, omNamespace);
			if(null != map && map.size() > 0){
				OMElement value = null;
				for(Map.Entry<String, ?> entry : map.entrySet()){
					value = fac.createOMElement(entry.getKey(), omNamespace);
					// Values go out as toString text; a null value throws NullPointerException
					// here.
					value.setText(entry.getValue().toString());
					data.addChild(value);
				}
			}
			
			try {
				response =  sc.sendReceive(data);
				// Read whole while the transport is still open.
				if (response != null)
					response.build();
			} catch (AxisFault e) {
				e.printStackTrace();
			} finally {
				cleanup(sc);
			}
			// Null when the call faulted.
			return response;
		}
		return null;
	}
	
	/**
	 * Releases the client's connection and the configuration it made for itself.
	 */
	private static void cleanup(ServiceClient sc) {
		try {
			// Frees the connection before the client's own configuration is discarded.
			sc.cleanupTransport();
			sc.cleanup();
		} catch (AxisFault e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks a weather service for one city by name and prints the response element, or null.
	 */
	public static void main(String[] args) {
		
		Map<String, String> parameters = new HashMap<String,String>();
		
		/**
		 * 显示天气预报，取上海天气
		 */
		parameters = new HashMap<String,String>();
		parameters.put("theCityName", "上海");
		OMElement result = WebService.invoke("http://webservice.webxml.com.cn/WebServices/WeatherWebService.asmx", 
												 "http://WebXml.com.cn/getWeatherbyCityName", 
												 "getWeatherbyCityName",
												 "http://WebXml.com.cn/",
												 parameters);
		
		System.out.println(result);
		
	}

}
