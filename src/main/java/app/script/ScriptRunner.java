/*
 * Interprets compiled scripts that loadCode reads from a resource into one byte array. Each queued
 * script takes a slot with its own program counter, 30 local ints and a state (0 free, 1 runnable,
 * 2 waiting), and all slots share the global variables array. run() steps each runnable slot until
 * it hits a -1 byte, a call or an extended command. A call parks the caller until the called
 * script ends. A command is parked in a command slot that tick() offers to runCommand, and its
 * script becomes runnable again once that returns true.
 */
package app.script;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.NpcScriptController;

public final class ScriptRunner extends Thread implements Runnable {

    /**
     * Global variables shared by all slots, sized by the first byte of the code resource;
     * assignment scope 1 and readArg kind 1 address them.
     */
    int[] variables;
    /**
     * Start index in code for each script id; enqueueing copies the entry into the slot's program
     * counter.
     */
    int[] scriptOffsets;
    byte[] code;
    /**
     * Default slot count; the constructor replaces it and sizes every per-slot array from it.
     */
    int maxScripts = 255;
    boolean debug = false;
    /**
     * Per-slot state: 0 free for enqueueing, 1 runnable by run(), 2 waiting on a command or a
     * called script.
     */
    int[] scriptStates;

    int[] scriptIds;

    /**
     * Per-slot program counter, an index into code that readByte and readInt advance and jumps
     * overwrite.
     */
    int[] pcs;

    // slot of the calling script to resume when this one ends; 300 means none
    int[] resumeIndexes;

    /**
     * Locals for all slots, 30 per slot: slot s uses entries s*30 to s*30+29, so local 5 of slot 2
     * is entry 65. Entries are not cleared when a slot is reused.
     */
    int[] scriptVars;

    /**
     * 1 while a slot runs inline from runScriptImmediately, so its extended commands run at once
     * instead of suspending it.
     */
    byte[] runNow;

    /**
     * Argument bytes of the latest extended command, overwritten by each readExtendedCommand; 64
     * bytes hold at most 16 ints.
     */
    byte[] argBuffer;
    int argCount;
    int maxCommands = 255;
    /**
     * Per-command-slot state: 0 free, 1 pending until runCommand reports it finished.
     */
    int[] cmdStates;
    /**
     * Command code as read, a signed byte; tick and sendCommandNow map it into 0 to 255.
     */
    int[] cmdCodes;
    /**
     * Script slot waiting on each command, made runnable again by finishCommand.
     */
    int[] cmdOwners;
    int[] cmdArgCounts;
    byte[][] cmdBuffers;
    NpcScriptController host;
    /**
     * True: tick() runs scripts on the caller's thread; false: run() executes on this Thread and
     * sleeps in wait().
     */
    boolean tickDriven = true;
    /**
     * Tells wakeThread to call start() on its next wake instead of notify().
     */
    boolean needStart = true;
    boolean runFlag = false;
    String[] scriptNames;
    String[] strings;
    /**
     * Number of runnable slots. It rises when a script is enqueued, resumed or its command
     * finishes, and falls when one ends, calls or sends a command. Static, so all instances share
     * one count.
     */
    public static int runningCount = 0;
    /**
     * Command slot whose arguments getCmdArgValue reads; set just before each runCommand call.
     */
    int currentCmd;

    /**
     * Allocates per-slot and per-command arrays up front; code, globals and script offsets stay
     * null until loadCode.
     */
    public ScriptRunner(NpcScriptController router, boolean initTickDriven, int maxScriptCount, int maxCmdCount) {
        maxScripts = maxScriptCount;
        maxCommands = maxCmdCount;
        scriptStates = new int[maxScripts];
        scriptIds = new int[maxScripts];
        pcs = new int[maxScripts];
        resumeIndexes = new int[maxScripts];
        runNow = new byte[maxScripts];
        scriptVars = new int[maxScripts * 30];
        argBuffer = new byte[64];
        cmdStates = new int[maxCommands];
        cmdCodes = new int[maxCommands];
        cmdOwners = new int[maxCommands];
        cmdArgCounts = new int[maxCommands];
        cmdBuffers = new byte[maxCommands][64];
        host = router;
        tickDriven = initTickDriven;
    }

    /**
     * Only the own-thread mode starts or notifies; in tick-driven mode tick() drives run() directly
     * instead.
     */
    private synchronized void wakeThread() {
        if (!tickDriven) {
            if (needStart) {
                needStart = false;
                // Thread.start runs run() on a new thread, which then waits whenever no script is
                // runnable.
                start();
                System.out.println("线程启动");
            } else {
                // Wakes run() from its wait(); the monitor is held because the method is
                // synchronized.
                notify();
            }
            if (debug) {
                System.out.println("唤醒线程");
            }
        }
    }

    /**
     * Drops every array so a stopped runner holds no script data; a later call that reaches these
     * arrays throws NullPointerException.
     */
    private void releaseResources() {
        variables = null;
        scriptOffsets = null;
        code = null;
        scriptStates = null;
        scriptIds = null;
        pcs = null;
        resumeIndexes = null;
        scriptVars = null;
        argBuffer = null;
        cmdStates = null;
        cmdCodes = null;
        cmdOwners = null;
        cmdArgCounts = null;
        for (int i = 0; i < maxCommands; i++) {
            cmdBuffers[i] = null;
        }

        cmdBuffers = null;
        System.gc();
        System.out.println("释放所有脚本资源");
    }

    /**
     * Clears runFlag so run() leaves its loop; in own-thread mode notify wakes a waiting run(),
     * which releases the arrays itself, while tick-driven mode releases them here at once.
     */
    public final synchronized void deactivate() {
        runFlag = false;
        if (!tickDriven) {
            notify();
        } else {
            releaseResources();
        }
    }

    /**
     * run() loops only while runFlag is set, so this must come first; it also resets the shared
     * runningCount and lets the next wake start the thread.
     */
    public final synchronized void activate() {
        runFlag = true;
        runningCount = 0;
        needStart = true;
    }

    public final void loadScriptNames(String path)
            throws IOException {
        scriptNames = TextTableReader.loadStringArray(path);
    }

    public final void loadStringTable(String path) throws IOException {
        strings = TextTableReader.loadStringArray(path);
    }

    public final String getString(int i) {
        return strings[i];
    }

    /**
     * Reads, relative to this class: a signed byte global count (so 0 to 127), an int script
     * count, that many int start offsets into code, an int code length, then the code bytes. With
     * 3 scripts the header before the length is 1 + 4 + 12 = 17 bytes, which only the debug print
     * uses.
     */
    public final void loadCode(String s)
            throws IOException {
        InputStream inputstream = getClass().getResourceAsStream(s);
        DataInputStream datainputstream = new DataInputStream(inputstream);
        int globalCount = datainputstream.readByte();
        variables = new int[globalCount];
        int scriptCount = datainputstream.readInt();
        scriptOffsets = new int[scriptCount];
        for (int k = 0; k < scriptCount; k++) {
            scriptOffsets[k] = datainputstream.readInt();
        }

        int headerSize = 1 + 4 + scriptCount * 4;
        int codeLength = datainputstream.readInt();
        if (debug) {
            System.out.println("available:" + headerSize + " " + codeLength + " " + datainputstream.available());
        }
        code = new byte[codeLength];
        // readFully blocks until all bytes arrive and throws EOFException if the stream ends
        // early.
        datainputstream.readFully(code, 0, codeLength);
        inputstream.close();
    }

    /**
     * Takes the lowest free slot; with none free the script is dropped with only a printed
     * message. runNowFlag 1 runs it inline on the caller's thread, 0 queues it and wakes the
     * thread, and any other value queues it without waking.
     */
    public final synchronized void enqueueScript(int idx, byte runNowFlag) {
        for (int i = 0; i < maxScripts; i++)
            if (scriptStates[i] == 0) {
                scriptIds[i] = idx;
                pcs[i] = scriptOffsets[idx];
                scriptStates[i] = 1;
                runningCount++;
                resumeIndexes[i] = 300;
                runNow[i] = 0;
                if (debug) {
                    System.out.println(i + " " + idx + " " + runNow[i] + " " + "addScript runing_count++");
                }
                if (runNowFlag == 1) {
                    runNow[i] = runNowFlag;
                    executeScript(i);

                    if (debug) {
                        System.out.println("run now " + i);
                    }
                    // executeScript already called endScript on a normal finish; a script that
                    // stopped on an exception is still counted as runnable, so it is ended here.
                    if (scriptStates[i] == 1) {
                        endScript(i);
                    }
                    // Frees the slot whatever state the inline run left it in.
                    scriptStates[i] = 0;

                    return;
                }
                if (runNowFlag == 0) {
                    wakeThread();
                }
                return;
            }

        System.out.println("可运行脚本数已满");
    }

    /**
     * Linear search returning the first matching index or -1; a null s throws
     * NullPointerException.
     */
    public final int indexOfName(String s) {
        for (int i = 0; i < scriptNames.length; i++) {
            if (s.equals(scriptNames[i])) {
                return i;
            }

        }

        return -1;
    }

    public final void queueScript(int idx) {
        if (debug) {
            System.out.println("addScript: " + idx);
        }
        enqueueScript(idx, (byte) 0);
    }

    public final void runScriptNowByName(String s) {
        int i;
        if ((i = indexOfName(s)) != -1) {
            runScriptImmediately(i);
        }
    }

    public final void runScriptImmediately(int idx) {
        if (debug) {
            System.out.println("addScriptImmediately: " + idx);
        }
        enqueueScript(idx, (byte) 1);
    }

    public final void queueScriptByName(String s) {
        int i;
        if ((i = indexOfName(s)) != -1) {
            queueScript(i);
            return;
        } else {
            System.out.println("error addScript(String astr) " + s);
            return;
        }
    }

    /**
     * Decodes the j-th big-endian int of the latest extended command's arguments: bytes 0, 0, 1,
     * 44 give 300. An index past the buffer is caught and printed, and the value assembled so far
     * is returned, 0 if the first byte failed.
     */
    public final int getArgValue(int j) {
        int i = 0;
        try {
            j *= 4;
            // -1 << 24 is 0xFF000000, so only the top byte survives the sign extension of the
            // shifted byte.
            i = argBuffer[j] << 24 & -1 << 24;
            i |= argBuffer[j + 1] << 16 & 0xff0000;
            i |= argBuffer[j + 2] << 8 & 0xff00;
            i |= argBuffer[j + 3] & 0xff;
        } catch (Exception e) {
            System.out.println("error getValuePareAtIndex aid:" + j + " tmp:" + i);
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Same decoding over the arguments of command slot currentCmd, so the result depends on which
     * command tick or sendCommandNow is running.
     */
    public final int getCmdArgValue(int j) {
        int i = 0;
        try {
            j *= 4;
            i = cmdBuffers[currentCmd][j] << 24 & -1 << 24;
            i |= cmdBuffers[currentCmd][j + 1] << 16 & 0xff0000;
            i |= cmdBuffers[currentCmd][j + 2] << 8 & 0xff00;
            i |= cmdBuffers[currentCmd][j + 3] & 0xff;
        } catch (Exception exception) {
            exception.printStackTrace();
            System.out.println("error getPareAtIndex aid:" + j + " tmp:" + i);
            exception.printStackTrace();
        }
        return i;
    }

    /**
     * Runs one slot from its pc until a -1 opcode byte, a call or a queued command; the last two
     * return with the slot waiting and the pc past the instruction, so the next run resumes there.
     * Opcodes other than 4 and 5 are skipped as single bytes. An exception is printed and leaves
     * the slot state as it was.
     */
    private void executeScript(int scriptSlot) {
        byte subOp = 0;
        int i = 0;
        byte varIndex = 0;
        int queryId = 0;
        byte opcode = 0;
        try {
            while ((opcode = readByte(scriptSlot)) != -1) {
                if (opcode == 5) {
                    // Subop 19 jumps unconditionally to an absolute code index.
                    if ((subOp = readByte(scriptSlot)) == 19) {
                        i = readInt(scriptSlot);
                        pcs[scriptSlot] = i;
                    } else if (subOp == 11) {
                        i = readByte(scriptSlot);
                        varIndex = readByte(scriptSlot);
                        if (i == 1) {
                            variables[varIndex] = readArg(scriptSlot);
                        } else if (i == 2) {
                            scriptVars[varIndex + scriptSlot * 30] = readArg(scriptSlot);
                        }
                    } else if (subOp == 18) {
                        i = readByte(scriptSlot);
                        varIndex = readByte(scriptSlot);
                        queryId = readByte(scriptSlot);
                        queryId = readExtendedCommand(scriptSlot);
                        if (i == 1) {
                            variables[varIndex] = host.queryValue(queryId);
                        } else if (i == 2) {
                            scriptVars[varIndex + scriptSlot * 30] = host.queryValue(queryId);
                        }
                    } else if (subOp == 5) {
                        if (evalCondition(scriptSlot)) {
                            i = readInt(scriptSlot);
                        } else {
                            i = readInt(scriptSlot);
                            pcs[scriptSlot] = i;
                        }
                    } else if (subOp == 6) {
                        i = readInt(scriptSlot);
                        pcs[scriptSlot] = i;
                    } else if (subOp == 7) {
                        if (evalCondition(scriptSlot)) {
                            i = readInt(scriptSlot);
                        } else {
                            i = readInt(scriptSlot);
                            pcs[scriptSlot] = i;
                        }
                    } else if (subOp == 8) {
                        i = readInt(scriptSlot);
                        pcs[scriptSlot] = i;
                    } else if (subOp == 9) {
                        i = readInt(scriptSlot);
                        pcs[scriptSlot] = i;
                    } else if (subOp == 10) {
                        if (debug) {
                            System.out.println("call runing_count--");
                        }
                        i = readByte(scriptSlot);
                        scriptStates[scriptSlot] = 2;
                        runningCount--;
                        enqueueScriptWithResume(i, scriptSlot);
                        return;
                    }
                } else if (opcode == 4) {
                    i = readExtendedCommand(scriptSlot);
                    if (debug) {
                        System.out.println("扩展命令 " + scriptSlot + " " + i + " " + runNow[scriptSlot]);
                    }
                    // Queued mode suspends the script until tick sees the command finish; inline
                    // mode runs it now and continues with the next instruction.
                    if (runNow[scriptSlot] == 0) {
                        sendCommand(scriptSlot, i);

                        return;
                    }
                    if (runNow[scriptSlot] == 1) {
                        sendCommandNow(scriptSlot, i);
                    }
                }
            }
            // A finished callee makes its caller runnable again; the caller's pc already points
            // past the call.
            if (resumeIndexes[scriptSlot] != 300) {
                scriptStates[resumeIndexes[scriptSlot]] = 1;
                runningCount++;
                if (debug) {
                    System.out.println("finish call runing_count++");
                }
            }
            endScript(scriptSlot);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("error explainScript " + opcode + " " + subOp + " " + i + " " + varIndex + " " + queryId);
        }
    }

    /**
     * Runs every runnable slot each pass. In tick-driven mode it returns when nothing is runnable;
     * otherwise it waits for wakeThread or deactivate.
     */
    public final synchronized void run() {
        try {
            while (runFlag) {
                for (int i = 0; i < maxScripts; i++) {
                    // The test reduces to state 1; free and waiting slots are skipped.
                    if (scriptStates[i] != 0 && scriptStates[i] != 2 && scriptStates[i] == 1) {
                        executeScript(i);
                    }
                }

                // Nothing runnable: own-thread mode sleeps until wakeThread or deactivate
                // notifies, and tick-driven mode returns to tick.
                if (runningCount == 0) {
                    if (debug) {
                        System.out.println("线程暂停");
                    }
                    if (!tickDriven) {
                        try {
                            wait();
                        } catch (InterruptedException _ex) {
                            System.out.println("error 线程暂停");
                        }
                    } else {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("error in script");
        }
        // Only the own thread frees the arrays on exit; tick-driven mode frees them in deactivate.
        if (!runFlag && !tickDriven) {
            releaseResources();
        }
    }

    /**
     * Assembles four bytes big-endian; masks stop sign extension, so 0xFF, 0, 0, 1 give
     * 0xFF000001, which is -16777215.
     */
    private int combineBytes(byte byte0, byte byte1, byte byte2,
                             byte byte3) {
        int i = 0;
        i = byte0 & 255;
        i = i << 24 | byte1 << 16 & 0xff0000;
        i |= byte2 << 8 & 0xff00;
        i |= byte3 & 255;
        return i;
    }

    /**
     * Like queued enqueueScript, but records the calling slot to resume and does not wake the
     * thread, since its only caller is executeScript. If no slot is free nothing is enqueued.
     */
    private void enqueueScriptWithResume(int idx, int resume) {
        for (int i = 0; i < maxScripts; i++)
            if (scriptStates[i] == 0) {
                scriptIds[i] = idx;
                pcs[i] = scriptOffsets[idx];
                scriptStates[i] = 1;
                runningCount++;
                if (debug) {
                    System.out.println("addScriptEx runing_count++");
                }
                resumeIndexes[i] = resume;
                runNow[i] = 0;

                break;
            }

    }

    /**
     * Frees the slot and lowers the runnable count, which stays right only if the slot was counted
     * as runnable.
     */
    private void endScript(int i) {
        scriptStates[i] = 0;
        runningCount--;
        if (debug) {
            System.out.println("endScript runing_count--;");
        }
    }

    /**
     * Reads an operand: kind 1 a global by byte index, 2 a local of this slot (index 0 to 29), 6 a
     * literal int; any other kind gives 0 and reads nothing more.
     */
    private int readArg(int i) {
        byte kind = readByte(i);
        int value = 0;
        if (kind == 1) {
            byte index = readByte(i);
            value = variables[index];
        } else if (kind == 2) {
            byte index = readByte(i);
            value = scriptVars[index + 30 * i];
        } else if (kind == 6) {
            value = readInt(i);
        }
        return value;
    }

    /**
     * Reads the comparison byte and both operands before testing, so the pc passes the whole
     * condition either way. 12 is >, 13 <, 14 >=, 15 <=, 16 ==, 17 !=; any other byte gives false.
     */
    private boolean evalCondition(int i) {
        byte op = readByte(i);
        int left = readArg(i);
        int right = readArg(i);
        switch (op) {
            case 12:
                if (left > right) {
                    return true;
                } else {
                    return false;
                }
            case 13:
                if (left < right) {
                    return true;
                } else {
                    return false;
                }
            case 14:
                if (left >= right) {
                    return true;
                } else {
                    return false;
                }
            case 15:
                if (left <= right) {
                    return true;
                } else {
                    return false;
                }
            case 16:
                if (left == right) {
                    return true;
                } else {
                    return false;
                }
            case 17:
                if (left != right) {
                    return true;
                } else {
                    return false;
                }
        }
        return false;
    }

    /**
     * Reads a command byte, an int argument count and that many bytes into argBuffer; more than 64
     * bytes overflow the buffer and throw. The code comes back as a signed byte, so 253 returns as
     * -3.
     */
    private int readExtendedCommand(int i) {
        byte commandCode = readByte(i);
        argCount = readInt(i);
        for (int j = 0; j < argCount; j++) {
            argBuffer[j] = readByte(i);
        }

        return commandCode;
    }

    /**
     * Reads a big-endian int at the slot's pc and advances it by 4.
     */
    private int readInt(int i) {
        int j = combineBytes(code[pcs[i]], code[1 + pcs[i]],
                code[2 + pcs[i]], code[3 + pcs[i]]);
        pcs[i] += 4;
        return j;
    }

    /**
     * The byte 0xFF reads as -1, which executeScript treats as the end of a script.
     */
    private byte readByte(int i) {
        byte value = code[pcs[i]];
        pcs[i]++;
        return value;
    }

    /**
     * Parks the command in the lowest free command slot with a copy of its arguments and suspends
     * the script; with no free slot nothing is recorded.
     */
    private void sendCommand(int scriptSlot, int commandCode) {
        String dataStr = "";
        for (int i = 0; i < maxCommands; i++)
            if (cmdStates[i] == 0) {
                scriptStates[scriptSlot] = 2;
                if (debug) {
                    System.out.println("SendCmd runing_count--");
                }
                runningCount--;
                cmdOwners[i] = scriptSlot;

                cmdCodes[i] = commandCode;
                cmdArgCounts[i] = argCount;

                for (int j = 0; j < argCount; j++) {
                    cmdBuffers[i][j] = argBuffer[j];
                    dataStr = dataStr + argBuffer[j];
                }

                cmdStates[i] = 1;
                break;
            }

    }

    /**
     * Frees the command slot, makes its owner runnable and wakes the own thread; synchronized so
     * it cannot interleave with run().
     */
    final synchronized void finishCommand(int i) {
        int j = cmdOwners[i];
        cmdStates[i] = 0;
        scriptStates[j] = 1;
        runningCount++;
        if (debug) {
            System.out.println("finish cmd runing_count++");
        }
        wakeThread();
    }

    /**
     * Runs pending scripts first in tick-driven mode, then offers each pending command to the
     * host; one whose runCommand returns false stays pending and is offered again on the next
     * tick.
     */
    public final void tick() {
        if (tickDriven && runningCount > 0) {
            run();
        }
        for (int i = 0; i < maxCommands; i++) {
            if (cmdStates[i] != 0 && cmdStates[i] != 2 && cmdStates[i] == 1) {
                currentCmd = i;
                int k;
                // Codes above 127 were stored negative; -3 becomes 253.
                if ((k = cmdCodes[i]) < 0) {
                    k += 256;
                }

                if (host.runCommand(k)) {
                    finishCommand(i);
                }
            }
        }

    }

    /**
     * Runs a command synchronously for an inline script: the command slot is held only for the
     * call so getCmdArgValue can read its arguments, the host's result is ignored, and the script
     * is set runnable again without changing runningCount.
     */
    private void sendCommandNow(int i, int j) {
        String s = "";
        for (int k = 0; k < maxCommands; k++)
            if (cmdStates[k] == 0) {
                if (debug) {
                    System.out.println();
                }
                scriptStates[i] = 2;
                cmdOwners[k] = i;

                cmdCodes[k] = j;
                cmdArgCounts[k] = argCount;

                for (int l = 0; l < argCount; l++) {
                    cmdBuffers[k][l] = argBuffer[l];
                    s = s + argBuffer[l];
                }

                cmdStates[k] = 1;
                currentCmd = k;
                // Mapped to 0 to 255 as tick() maps queued commands.
                host.runCommand(j < 0 ? j + 256 : j);
                cmdStates[k] = 0;
                scriptStates[i] = 1;
                break;
            }

    }
}
