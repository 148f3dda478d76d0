/*
 * STAND-IN for the payment terminal. The terminal is a device and is not rebuilt here: this plain
 * replacement only lets the program's own code run. It connects to the program, talks the framed
 * protocol through the program's TEFAuthorizationWorker and PlainDataManager, approves a purchase
 * whose amount is above zero with a six-digit counter as authorization, declines the others, and
 * gives back its last purchase when asked for the last transaction.
 */
package terminal;

import com.pelvinex.tef.constants.ICommonConstants;
import com.pelvinex.tef.controller.PlainDataManager;
import com.pelvinex.tef.controller.comm.TEFAuthorizationWorker;
import com.pelvinex.tef.controller.param.TefParameters;
import com.pelvinex.tef.exception.TefException;
import com.pelvinex.tef.model.TefMessage;

import java.net.Socket;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class TerminalStandIn {

	private static final String PURCHASE_FUNCTION = "01";
	private static final Integer FIELD_AUTHORIZATION = new Integer(1);
	private static final Integer FIELD_AMOUNT = new Integer(40);
	private static final Integer FIELD_INVOICE = new Integer(42);

	private TEFAuthorizationWorker worker = new TEFAuthorizationWorker("TERMINAL");
	private PlainDataManager dataManager = new PlainDataManager();
	private Map lastPurchase = new Hashtable();
	private int authorizationCounter = 0;

	/**
	 * Arguments: host and port of the program. Connects, retrying every 500 ms, and again after
	 * the connection drops.
	 */
	public static void main(String[] args) throws InterruptedException {
		String host_ = args[0];
		int port_ = Integer.parseInt(args[1]);
		TerminalStandIn terminal_ = new TerminalStandIn();
		while(true){
			try {
				terminal_.worker.setSocket(new Socket(host_, port_));
				terminal_.worker.open();
				while(true){
					try {
						terminal_.answerTransaction();
					} catch (TefException e) {
						// a refused or unexpected frame ends only that transaction
						if(e.getErrorCode() == ICommonConstants.ERRORCODE_RECEIVE_ERROR || e.getErrorCode() == ICommonConstants.ERRORCODE_SEND_ERROR)
							throw e;
					}
				}
			} catch (Exception e) {
				terminal_.worker.close();
			}
			Thread.sleep(500);
		}
	}

	private void answerTransaction() throws TefException {
		TefMessage request_ = receive();
		String transportHeader_ = request_.getTransportHeader();
		String presentationHeader_ = request_.getPresentationHeader();
		String function_ = presentationHeader_.substring(presentationHeader_.length()-2);
		
		dataManager.clearData();
		dataManager.fillDataProvided(request_.getDataProvided(), false);
		ArrayList provided_ = new ArrayList();
		
		if(PURCHASE_FUNCTION.equals(function_)){
			ArrayList missing_ = new ArrayList();
			if(!request_.getDataProvided().containsKey(FIELD_AMOUNT))	missing_.add(FIELD_AMOUNT);
			if(!request_.getDataProvided().containsKey(FIELD_INVOICE))	missing_.add(FIELD_INVOICE);
			if(missing_.size()>0){
				send(transportHeader_, presentationHeader_, missing_, true);
				dataManager.fillDataProvided(receive().getDataProvided(), false);
			}
			
			String amount_ = dataManager.getField(FIELD_AMOUNT.intValue());
			if(amount_.length()>0 && Long.parseLong(amount_)>0){
				dataManager.setField("00", ICommonConstants.ID_ANSWER_CODE);
				dataManager.setField(new DecimalFormat("000000").format(++authorizationCounter), FIELD_AUTHORIZATION.intValue());
			}else
				dataManager.setField("13", ICommonConstants.ID_ANSWER_CODE);
			lastPurchase = new Hashtable(dataManager.getData());
			
			provided_.add(FIELD_AMOUNT);
			provided_.add(FIELD_INVOICE);
		}else if(ICommonConstants.CHECK_LAST_TRX_FUNCTION.equals(function_) && lastPurchase.size()>0){
			dataManager.fillDataProvided(lastPurchase, false);
		}else
			dataManager.setField("12", ICommonConstants.ID_ANSWER_CODE);
		
		for(int i=0;i<request_.getDataRequested().size();i++){
			Integer field_ = (Integer) request_.getDataRequested().get(i);
			if(dataManager.getField(field_.intValue()).length()>0 && !provided_.contains(field_))
				provided_.add(field_);
		}
		send(transportHeader_, presentationHeader_, provided_, false);
	}

	/**
	 * Waits for a frame; a good one is ACKed, a bad one NAKed.
	 */
	private TefMessage receive() throws TefException {
		byte[] frame_ = worker.receiveRequest(0);
		try {
			TefMessage message_ = dataManager.parseData(frame_);
			worker.acceptsMessage();
			return message_;
		} catch (TefException e) {
			worker.refusesMessage();
			throw e;
		}
	}

	private void send(String pTransportHeader, String pPresentationHeader, ArrayList pFields, boolean pEmptyFields) throws TefException {
		byte[] frame_ = dataManager.formatMessageToSend(dataManager.formatFields(pTransportHeader, pPresentationHeader, pFields, pEmptyFields));
		worker.sendMessage(frame_, TefParameters.getInstance().getTimeout(), true);
	}
}
