/*
 * Runs one authorization request given on the command line as a terminal key, an underscore and
 * the request text. It starts the TCP/IP monitor on the configured port, takes the worker for that
 * key, hands the request to a transaction manager and prints the response, stopping the monitor in
 * the finally block.
 */
package com.selvadex.tef.test;

import com.pelvinex.tef.controller.PlainDataManager;
import com.pelvinex.tef.controller.TEFTransactionManager;
import com.pelvinex.tef.controller.comm.AuthorizationWorkerMonitor;
import com.pelvinex.tef.controller.comm.TEFAuthorizationWorker;
import com.pelvinex.tef.controller.param.TCPIPParameters;

import java.io.IOException;

public class InvocacionDirectaTest {

	public static void main(String[] args) {
		
		/*
		 * Manejar argumentos y condiciones de error
		 */
		if (args != null && args.length > 0 && args[0] != null && !args[0].trim().equals("")) {
			
			// Obtained before the try so the finally block can stop it.
			AuthorizationWorkerMonitor awMonitor_ = AuthorizationWorkerMonitor.getInstance(TCPIPParameters.getInstance().getPort());
			try{
				/*
				 * Iniciar el monitor
				 */
				System.out.println("Iniciando monitor TCP/IP");
				awMonitor_.startMonitor();
	
				/*
				 * Obtener los parametros del requerimiento
				 */
				String fullRequest_ = args[0];
				// Only the first underscore splits, so the key holds none while the request may;
				// the check below rejects a leading or trailing underscore, leaving both parts
				// non-empty.
				int separatorIndex_ = fullRequest_.indexOf("_");
				
				/*
				 * Validar los parametros del requerimiento
				 */
				if (separatorIndex_>0 && separatorIndex_ < fullRequest_.length() -1){
					
					/*
					 * Instanciar el controlador de transacciones
					 */
					String key_ = fullRequest_.substring(0, separatorIndex_);
					System.out.println("Id Terminal: " + key_);
					// For "T01_ABC_9" the key is "T01" and the request "ABC_9".
					String realRequest_ = fullRequest_.substring(separatorIndex_ + 1);
					System.out.println("Request: " + realRequest_);
					TEFAuthorizationWorker taw_ = AuthorizationWorkerMonitor.getInstance(TCPIPParameters.getInstance().getPort()).getWorker(key_);
					TEFTransactionManager ttm_ = new TEFTransactionManager(taw_.getWorkerID(), new PlainDataManager(), taw_);
					
					/*
					 * Invocar el manejador de transacciones
					 */
					Object response_ = ttm_.getTEFAuthorization(realRequest_);
					System.out.println("Response: " + response_);
				}else{
					System.out.println("La solicitud debe venir antecedida por una clave que permita identificar la caja y el signo _ como separador");
				}
			}catch(IOException e){
				// An IOException is only printed; the monitor is still stopped.
				e.printStackTrace();
			}finally{
				/*
				 * Detener el monitor
				 */
				awMonitor_.stopMonitor();
			}
			
		}else{
			// Reached for no arguments or a blank first argument; the monitor is never started.
			System.out.println("Debe especificar la solicitud antecedida por una clave que permita identificar la caja y el signo _ como separador");
		}

	}

}
