/*
 * Each test starts a new local queue-manager server on a free port with a single queue, and opens
 * a sending and a reading MQConn on it. After the test it closes both connections and then stops
 * the server. The tests cover reading by message id from another connection, waiting for a message
 * that arrives later, timing out with no message, purging, and putting to an unknown queue.
 */
package com.meltenix.ii.sf.sucesos.mq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.server.QueueManagerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** MQConn against the queue manager stand-in on 127.0.0.1. */
public class MQConnTest {

	private QueueManagerServer servidor;
	private MQConn emisor = new MQConn();
	private MQConn lector = new MQConn();

	@Before
	public void arranca() throws Exception {
		// Port 0 lets the system pick a free port, and getPort gives the one actually bound.
		servidor = new QueueManagerServer("127.0.0.1", 0);
		servidor.defineQueueManager("QM.SUCESOS", new String[] { "SUCESOS.ENTRADA" });
		servidor.start();
		emisor.init("127.0.0.1", servidor.getPort(), "QM.SUCESOS");
		lector.init("127.0.0.1", servidor.getPort(), "QM.SUCESOS", 3000);
	}

	@After
	public void para() throws Exception {
		emisor.close();
		lector.close();
		servidor.stop();
	}

	@Test
	public void otraConexionLeePorIdentificador() throws Exception {
		byte[] id1 = emisor.putMsg("suceso uno", "SUCESOS.ENTRADA");
		byte[] id2 = emisor.putMsg("suceso dos", "SUCESOS.ENTRADA");
		// A message id is 24 bytes, and two puts must get different ids.
		assertEquals(24, id1.length);
		assertTrue(!java.util.Arrays.equals(id1, id2));

		// Reading by id2 takes the second message out of order. That leaves only the first message
		// for the generic get.
		assertEquals("suceso dos", new String(lector.getMsg("SUCESOS.ENTRADA", id2)));
		MQMessage msg = lector.getGenericMsg("SUCESOS.ENTRADA");
		assertArrayEquals(id1, msg.messageId);
		String usuario = System.getProperty("user.name");
		// The user id is expected to be the OS user name cut to 12 characters. A 15-character name
		// keeps only its first 12.
		assertEquals(usuario.length() > 12 ? usuario.substring(0, 12) : usuario, msg.userId);
		byte[] datos = new byte[msg.getDataLength()];
		msg.readFully(datos);
		assertEquals("suceso uno", new String(datos));
	}

	@Test
	public void esperaAlMensajeQueLlegaDespues() throws Exception {
		// A background thread puts the message with an explicit id after 300 ms. The reader's get
		// by that id must wait for it instead of failing at once.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(300);
					emisor.putMsg("tardio".getBytes(), "SUCESOS.ENTRADA", "ID-TARDIO".getBytes());
				} catch (Exception e) {
				}
			}
		}.start();
		assertEquals("tardio", new String(lector.getMsg("SUCESOS.ENTRADA", "ID-TARDIO".getBytes())));
	}

	@Test
	public void sinMensajeFallaCon2033TrasLaEspera() throws Exception {
		emisor.putMsg("otro", "SUCESOS.ENTRADA");
		long t0 = System.currentTimeMillis();
		try {
			// The explicit 400 ms wait must expire with MQRC_NO_MSG_AVAILABLE, because the only
			// message on the queue has a different id.
			lector.getMsg("SUCESOS.ENTRADA", "NO-EXISTE".getBytes(), 400);
			fail();
		} catch (MQException e) {
			assertEquals(MQException.MQRC_NO_MSG_AVAILABLE, e.reasonCode);
		}
		assertTrue(System.currentTimeMillis() - t0 >= 400);
		assertEquals(1, lector.purgeMsg("SUCESOS.ENTRADA"));
	}

	@Test
	public void purgaTodosLosMensajesDeLaCola() throws Exception {
		emisor.putMsg("uno", "SUCESOS.ENTRADA");
		emisor.putMsg("dos", "SUCESOS.ENTRADA");
		emisor.putMsg("tres", "SUCESOS.ENTRADA");
		// purgeMsg returns how many messages it removed.
		assertEquals(3, lector.purgeMsg("SUCESOS.ENTRADA"));
	}

	@Test
	public void colaDesconocidaFallaCon2085() throws Exception {
		try {
			emisor.putMsg("x", "NO.DEFINIDA");
			fail();
		} catch (MQException e) {
			assertEquals(MQException.MQRC_UNKNOWN_OBJECT_NAME, e.reasonCode);
		}
	}
}
