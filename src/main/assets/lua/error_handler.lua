-- error_handler: the message handler of every call from Java into Lua (LuaUtils.call runs it
-- under xpcall). It turns a Lua error into the report Java sends on: the message and where it
-- happened.
local err = ...
return debug.traceback(tostring(err), 2)
