-- main: called as main(eventName, ...) for every event the Java side sends. Each handler answers
-- through the services BugoManager registers (Game, Account, UI, ...); a service returns
-- code, error, values...; an async one later calls back (ctx, code, error, values...).
local event = ...
local args = table.pack(select(2, ...))

-- event codes the host receives through Game.sendEvent
local EVENT_INIT = 1
local EVENT_SHOW = 2
local EVENT_MARKET = 3
local EVENT_UPDATE_PROGRESS = 4
local EVENT_PAGE_CLOSED = 5

local PLATFORM_WECHAT = 1

-- the SDK's pages (bundled with the app; a script bundle may point them elsewhere)
local PAGES = {
    login = "file:///android_asset/bugo/login.html",
    home = "file:///android_asset/bugo/home.html",
    market = "file:///android_asset/bugo/market.html",
    rate = "file:///android_asset/bugo/rate.html",
}

-- what outlives one event
bugo_state = bugo_state or { logged_in = false }
local state = bugo_state

local function json(value)
    local t = type(value)
    if t == "table" then
        local parts = {}
        if #value > 0 then
            for _, v in ipairs(value) do
                parts[#parts + 1] = json(v)
            end
            return "[" .. table.concat(parts, ",") .. "]"
        end
        for k, v in pairs(value) do
            parts[#parts + 1] = json(tostring(k)) .. ":" .. json(v)
        end
        return "{" .. table.concat(parts, ",") .. "}"
    elseif t == "string" then
        return '"' .. value:gsub('[%c"\\]', function(c)
            return string.format("\\u%04x", c:byte())
        end) .. '"'
    elseif t == "number" then
        if value == math.floor(value) then
            return string.format("%d", value)
        end
        return tostring(value)
    elseif t == "boolean" then
        return tostring(value)
    end
    return "null"
end

-- a flat JSON object's string, number and boolean members (what the pages send)
local function decode(text)
    local out = {}
    for key, value in tostring(text):gmatch('"([^"]+)"%s*:%s*("?[^,}"]*"?)') do
        if value:sub(1, 1) == '"' then
            out[key] = value:sub(2, -2)
        elseif value == "true" or value == "false" then
            out[key] = value == "true"
        else
            out[key] = tonumber(value)
        end
    end
    return out
end

local function open_page(page)
    -- orientation -1: the screen direction of bugo.config
    return UI.showFullScreenWeb('{"orientation":-1}', PAGES[page], page)
end

-- answers a page's bugo.call(method, param, callbackId)
local function reply(ctx, result)
    if ctx.callback_id then
        UI.sendWebCallback(ctx.page_id, ctx.callback_id, json(result))
    end
end

local function login_with(user)
    state.logged_in = true
    Game.loginSuccess(user)
end

-- the login page's answer: on success the user is saved, logged in and the page closes
local function page_login(ctx, code, err, user, failed_tip)
    if code == 0 then
        Account.saveSharedUsers(user)
        login_with(user)
        UI.closeView(ctx.page_id)
    else
        UI.showTip("2", err or failed_tip, 2)
    end
    reply(ctx, { code = code, msg = err })
end

local calls = {
    _rate = function(param)
        open_page("rate")
        return { code = 0 }
    end,
    get_user = function(param)
        local _, _, users = Account.sharedUsers()
        return { code = 0, user = users }
    end,
}

local handlers = {
    init = function(origin)
        Game.sendEvent(EVENT_INIT, json({ status = "ready", app_id = app_id, sdk_version = sdk_version }))
    end,

    init_waiting = function(origin)
        print("login waits for init")
    end,

    update_progress = function(total, finished)
        Game.sendEvent(EVENT_UPDATE_PROGRESS, json({ total = total, finished = finished }))
    end,

    sdk_login = function(held)
        local code, err, users = Account.sharedUsers()
        if code == 0 and users ~= nil and users ~= "" then
            login_with(users)
        else
            state.logged_in = false
            open_page("login")
        end
    end,

    sdk_auth = function(platform)
        if platform == PLATFORM_WECHAT then
            local _, _, installed = Account.wxAvailable()
            if installed then
                Account.wxLoginAsync(function(ctx, code, err, result)
                    Game.authComplete(json({ platform = ctx.platform, code = code, msg = err, auth_code = result }))
                end, { platform = platform })
                return
            end
            Game.authComplete(json({ platform = platform, code = -1, msg = "WeChat is not installed" }))
        else
            Game.authComplete(json({ platform = platform, code = -2, msg = "unsupported platform" }))
        end
    end,

    sdk_show = function()
        open_page("home")
        Game.sendEvent(EVENT_SHOW, json({ page = "home" }))
    end,

    sdk_market = function()
        open_page("market")
        Game.sendEvent(EVENT_MARKET, json({ page = "market" }))
    end,

    sdk_call = function(method, param, callback_id)
        local call = calls[method]
        local result = call and call(param) or { code = -1, msg = "unknown method " .. tostring(method) }
        if callback_id then
            Game.commonCallback(callback_id, json(result))
        end
    end,

    ["/g/close"] = function(page_id)
        UI.closeView(page_id)
    end,

    ["/g/back"] = function(page_id)
        UI.goBack(page_id)
    end,

    ["/ui/backpress"] = function(page_id)
        UI.closeView(page_id)
    end,

    ["/ui/close"] = function(page_id)
        if page_id == "login" and not state.logged_in then
            Game.loginCancel()
        end
        Game.sendEvent(EVENT_PAGE_CLOSED, json({ page = page_id }))
    end,

    ["/g/statistics"] = function(page_id, param)
        print("statistics", page_id, param)
    end,

    web_error = function(page_id)
        UI.showTip(nil, "网络异常，请稍后重试", 2)
    end,

    -- the login page: bugo.call("request_sms_code", '{"phone":..}'), bugo.call("sms_login", '{"phone":..,"code":..}')
    request_sms_code = function(page_id, param, callback_id)
        local ctx = { page_id = page_id, callback_id = callback_id }
        local code, err = Account.requestVerifyCodeAsync(function(ctx, code, err)
            reply(ctx, { code = code, msg = err })
        end, ctx, decode(param).phone)
        if code ~= 0 then
            reply(ctx, { code = code, msg = err })
        end
    end,

    sms_login = function(page_id, param, callback_id)
        local ctx = { page_id = page_id, callback_id = callback_id }
        local form = decode(param)
        local code, err = Account.ursLoginPhoneAsync(function(ctx, code, err, token, urs_id)
            page_login(ctx, code, err, json({ phone = form.phone, token = token, urs_id = urs_id }), "验证码错误")
        end, ctx, form.phone, form.code)
        if code ~= 0 then
            UI.showTip("2", err, 2)
            reply(ctx, { code = code, msg = err })
        end
    end,

    -- the login page: bugo.call("wx_login", "{}"); WeChat's auth code is the user the game receives
    wx_login = function(page_id, param, callback_id)
        local ctx = { page_id = page_id, callback_id = callback_id }
        local _, _, installed = Account.wxAvailable()
        if not installed then
            UI.showTip("1", "请先安装微信", 2)
            reply(ctx, { code = -1, msg = "WeChat is not installed" })
            return
        end
        Account.wxLoginAsync(function(ctx, code, err, auth_code)
            page_login(ctx, code, err, json({ wechat_code = auth_code }), "微信登录失败")
        end, ctx)
    end,

    close = function(page_id)
        UI.closeView(page_id)
    end,
}

local handler = handlers[event]
if handler == nil then
    print("unhandled event", event)
    return -1, "unhandled event " .. tostring(event)
end
handler(table.unpack(args, 1, args.n))
return 0, nil
