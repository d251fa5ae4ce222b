// Stand-in for one chain's JSON-RPC node (BNB Smart Chain or Ethereum): an in-memory ledger of
// native balances, nonces and the chain's USDT token, seeded from a JSON file, that checks and
// applies signed transactions the way a node does. Gas used is the transaction's whole gas limit.
package com.cocos.standin.net;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.web3j.crypto.Hash;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.SignedRawTransaction;
import org.web3j.crypto.TransactionDecoder;
import org.web3j.utils.Numeric;

import java.math.BigInteger;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class ChainNode extends Dispatcher {
    private static final ObjectMapper mapper = new ObjectMapper();
    private static final String BALANCE_OF = "0x70a08231";
    private static final String TRANSFER = "0xa9059cbb";

    private final String name;
    private final long chainId;
    private final String usdt;
    private final Map<String, BigInteger> natives = new HashMap<>();
    private final Map<String, BigInteger> tokens = new HashMap<>();
    private final Map<String, BigInteger> nonces = new HashMap<>();
    private final Map<String, ObjectNode> receipts = new HashMap<>();
    private BigInteger gasPrice = BigInteger.ZERO;

    ChainNode(String name, long chainId, String usdt) {
        this.name = name;
        this.chainId = chainId;
        this.usdt = usdt.toLowerCase();
    }

    synchronized void load(Path seed) throws Exception {
        natives.clear();
        tokens.clear();
        nonces.clear();
        receipts.clear();
        JsonNode chain = mapper.readTree(seed.toFile()).path(name);
        gasPrice = new BigInteger(chain.path("gasPrice").asText("0"));
        for (Iterator<Map.Entry<String, JsonNode>> it = chain.path("accounts").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> account = it.next();
            natives.put(account.getKey().toLowerCase(), new BigInteger(account.getValue().path("native").asText("0")));
            tokens.put(account.getKey().toLowerCase(), new BigInteger(account.getValue().path("usdt").asText("0")));
        }
    }

    public synchronized BigInteger nativeBalance(String address) {
        return natives.getOrDefault(address.toLowerCase(), BigInteger.ZERO);
    }

    public synchronized BigInteger usdtBalance(String address) {
        return tokens.getOrDefault(address.toLowerCase(), BigInteger.ZERO);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        ObjectNode answer = mapper.createObjectNode().put("jsonrpc", "2.0");
        try {
            JsonNode call = mapper.readTree(request.getBody().readUtf8());
            answer.set("id", call.get("id"));
            JsonNode params = call.path("params");
            switch (call.path("method").asText()) {
                case "eth_getBalance":
                    answer.put("result", Numeric.encodeQuantity(nativeBalance(params.path(0).asText())));
                    break;
                case "eth_gasPrice":
                    answer.put("result", Numeric.encodeQuantity(gasPrice));
                    break;
                // The block tag argument is ignored. Every accepted transaction is applied at
                // once, so the pending and latest counts are always the same here.
                case "eth_getTransactionCount":
                    answer.put("result", Numeric.encodeQuantity(nonce(params.path(0).asText())));
                    break;
                case "eth_call":
                    answer.put("result", ethCall(params.path(0)));
                    break;
                case "eth_sendRawTransaction":
                    answer.put("result", send(params.path(0).asText()));
                    break;
                case "eth_getTransactionReceipt":
                    answer.set("result", receipts.get(params.path(0).asText().toLowerCase()));
                    break;
                default:
                    return error(answer, -32601, "the method " + call.path("method").asText() + " does not exist/is not available");
            }
        } catch (RefusedException e) {
            return error(answer, -32000, e.getMessage());
        } catch (Exception e) {
            return error(answer, -32700, "parse error: " + e);
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(answer.toString());
    }

    /**
     * Only balanceOf on the chain's USDT address is answered; any other call gives empty data,
     * whereas a node would run the contract's code.
     */
    private String ethCall(JsonNode transaction) {
        String data = transaction.path("data").asText(transaction.path("input").asText(""));
        if (!transaction.path("to").asText().equalsIgnoreCase(usdt) || !data.startsWith(BALANCE_OF)) {
            return "0x";
        }
        String owner = "0x" + data.substring(BALANCE_OF.length() + 24, BALANCE_OF.length() + 64);
        return Numeric.toHexStringWithPrefixZeroPadded(usdtBalance(owner), 64);
    }

    private String send(String hex) throws Exception {
        RawTransaction decoded = TransactionDecoder.decode(hex);
        if (!(decoded instanceof SignedRawTransaction)) {
            throw new RefusedException("transaction is not signed");
        }
        SignedRawTransaction transaction = (SignedRawTransaction) decoded;
        Long signedChain = transaction.getChainId();
        if (signedChain != null && signedChain != chainId) {
            throw new RefusedException("invalid chain id " + signedChain + ", this chain is " + chainId);
        }
        String from = transaction.getFrom().toLowerCase();
        // A nonce above the account's next one is refused outright, whereas a node would keep the
        // transaction in its pool until the gap is filled.
        if (!transaction.getNonce().equals(nonce(from))) {
            throw new RefusedException("invalid nonce: got " + transaction.getNonce() + ", expected " + nonce(from));
        }
        BigInteger gas = transaction.getGasLimit().multiply(transaction.getGasPrice());
        BigInteger cost = gas.add(transaction.getValue());
        if (nativeBalance(from).compareTo(cost) < 0) {
            throw new RefusedException("insufficient funds for gas * price + value: have " + nativeBalance(from) + " want " + cost);
        }
        String to = transaction.getTo().toLowerCase();
        natives.put(from, nativeBalance(from).subtract(cost));
        natives.put(to, nativeBalance(to).add(transaction.getValue()));
        nonces.put(from, nonce(from).add(BigInteger.ONE));
        boolean ok = true;
        String data = transaction.getData() == null ? "" : Numeric.prependHexPrefix(transaction.getData());
        if (to.equals(usdt) && data.startsWith(TRANSFER)) {
            String receiver = "0x" + data.substring(TRANSFER.length() + 24, TRANSFER.length() + 64);
            BigInteger amount = Numeric.toBigInt(data.substring(TRANSFER.length() + 64, TRANSFER.length() + 128));
            ok = usdtBalance(from).compareTo(amount) >= 0;
            if (ok) {
                tokens.put(from, usdtBalance(from).subtract(amount));
                tokens.put(receiver, usdtBalance(receiver).add(amount));
            }
        }
        // Each accepted transaction is mined at once as a block of its own, so its receipt is
        // ready on the very next request. A node returns null for the receipt until a block
        // includes the transaction.
        String hash = Hash.sha3(hex).toLowerCase();
        String block = Numeric.encodeQuantity(BigInteger.valueOf(receipts.size() + 1));
        receipts.put(hash, mapper.createObjectNode()
                .put("transactionHash", hash).put("transactionIndex", "0x0")
                .put("blockHash", Hash.sha3(hash))
                .put("blockNumber", block).put("from", from).put("to", to)
                .put("gasUsed", Numeric.encodeQuantity(transaction.getGasLimit()))
                .put("cumulativeGasUsed", Numeric.encodeQuantity(transaction.getGasLimit()))
                .put("status", ok ? "0x1" : "0x0"));
        return hash;
    }

    private BigInteger nonce(String address) {
        return nonces.getOrDefault(address.toLowerCase(), BigInteger.ZERO);
    }

    private static MockResponse error(ObjectNode answer, int code, String message) {
        answer.putObject("error").put("code", code).put("message", message);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(answer.toString());
    }

    private static class RefusedException extends Exception {
        RefusedException(String message) {
            super(message);
        }
    }
}
