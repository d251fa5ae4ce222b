package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.standin.net.StandIns;

import org.junit.Test;

import java.math.BigInteger;

public class ChainTest extends StandInTest {
    static final String KEY = "1ab42cc412b618bdea3a599e3c9bae199ebf030895b039e9db1e30dafb12b727";
    static final String FROM = "0x9858EfFD232B4033E47d90003D41EC34EcaEda94";
    static final String TO = "0x6Fac4D18c912343BF86fa7049364Dd4E424Ab9C0";
    /** Holds USDT on both chains but nothing to pay gas with. */
    static final String NO_GAS_KEY = "0000000000000000000000000000000000000000000000000000000000000001";

    @Test
    public void balancesAndFeeComeFromTheNodes() throws Exception {
        assertEquals("JS: window.callByNative(15,'250.5')", ask("getUsdtValue", FROM));
        assertEquals("JS: window.callByNative(15,'99.5')", ask("getETUsdtValue", FROM));
        assertEquals("JS: window.callByNative(16,'2.5')", ask("getEthValue", FROM));
        assertEquals("JS: window.callByNative(17,'0.001600000000000000')", ask("getTranslateHandlingFee"));
    }

    @Test
    public void bscTransfersMoveEighteenDecimalUsdt() throws Exception {
        assertTrue(ask("transferUsdt", KEY + ":" + TO + ":1.5").matches("JS: window.callByNative\\(18,'0x[0-9a-f]{64}'\\)"));
        assertTrue(ask("transferSeverUsdt", KEY + ":" + TO + ":2").matches("JS: window.callByNative\\(19,'0x[0-9a-f]{64}'\\)"));
        assertEquals(new BigInteger("3500000000000000000"), StandIns.bsc.usdtBalance(TO));
        assertEquals(new BigInteger("247000000000000000000"), StandIns.bsc.usdtBalance(FROM));
    }

    @Test
    public void ethereumTransfersMoveSixDecimalUsdt() throws Exception {
        assertTrue(ask("transferETUsdt", KEY + ":" + TO + ":1.5").matches("JS: window.callByNative\\(18,'0x[0-9a-f]{64}'\\)"));
        assertTrue(ask("transferSeverETUsdt", KEY + ":" + TO + ":2").matches("JS: window.callByNative\\(19,'0x[0-9a-f]{64}'\\)"));
        assertEquals(BigInteger.valueOf(3500000), StandIns.eth.usdtBalance(TO));
    }

    @Test
    public void buyingSpiritStonesPaysAndAnswersTheSealedReceipt() throws Exception {
        String sealed = value(ask("web3BuySpiritStone", KEY + ":" + TO + ":100:3"));
        assertTrue(decrypt(sealed).matches("0x[0-9a-f]{64}:100\\.0:3\\.0:840813:\\d+"));
        assertEquals(new BigInteger("3000000000000000000"), StandIns.bsc.usdtBalance(TO));
    }

    @Test
    public void aMissingFieldIsRefusedBeforeAnyCall() throws Exception {
        assertEquals("JS: window.callByNative(-18,'参数格式非法')", ask("transferUsdt", KEY + ":" + TO));
        assertEquals("JS: window.callByNative(-19,'参数格式非法')", ask("transferSeverUsdt", KEY + ":" + TO));
        assertEquals("JS: window.callByNative(-20,'参数格式非法')", ask("web3BuySpiritStone", KEY + ":" + TO + ":100"));
    }

    @Test
    public void anAmountThatIsNoNumberAnswersAnError() throws Exception {
        assertTrue(ask("transferUsdt", KEY + ":" + TO + ":abc").startsWith("JS: window.callByNative(-18,'交易异常:"));
        assertTrue(ask("transferSeverUsdt", KEY + ":" + TO + ":abc").startsWith("JS: window.callByNative(-19,'交易异常:"));
        assertEquals("JS: window.callByNative(-18,'交易异常')", ask("transferETUsdt", KEY + ":" + TO + ":abc"));
        assertEquals("JS: window.callByNative(-19,'交易异常')", ask("transferSeverETUsdt", KEY + ":" + TO + ":abc"));
        assertTrue(ask("web3BuySpiritStone", KEY + ":" + TO + ":100:abc").startsWith("JS: window.callByNative(-21,'交易异常:"));
    }

    @Test
    public void moreUsdtThanTheBalanceIsRefusedBeforeSending() throws Exception {
        assertEquals("JS: window.callByNative(-18,'USDT余额不足')", ask("transferUsdt", KEY + ":" + TO + ":1000"));
        assertEquals("JS: window.callByNative(-19,'USDT余额不足')", ask("transferSeverUsdt", KEY + ":" + TO + ":1000"));
        assertEquals("JS: window.callByNative(-21,'USDT余额不足')", ask("web3BuySpiritStone", KEY + ":" + TO + ":100:1000"));
        assertEquals(BigInteger.ZERO, StandIns.bsc.usdtBalance(TO));
    }

    @Test
    public void aSendTheNodeRefusesAnswersItsMessage() throws Exception {
        assertTrue(ask("transferUsdt", NO_GAS_KEY + ":" + TO + ":1").startsWith("JS: window.callByNative(-18,'发送失败:insufficient funds"));
        assertTrue(ask("transferSeverUsdt", NO_GAS_KEY + ":" + TO + ":1").startsWith("JS: window.callByNative(-19,'发送失败:insufficient funds"));
        assertTrue(ask("web3BuySpiritStone", NO_GAS_KEY + ":" + TO + ":1:1").startsWith("JS: window.callByNative(-21,'发送失败:insufficient funds"));
        assertEquals(BigInteger.ZERO, StandIns.bsc.usdtBalance(TO));
    }
}
